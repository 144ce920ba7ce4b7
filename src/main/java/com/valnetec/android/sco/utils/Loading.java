/*
 * Builds loading dialogs in code, without layout XML. create puts a rounded, translucent black
 * vertical panel, with an optional ProgressBar above a white message TextView, into a
 * LoadingDialog that the user cannot cancel. The two CreateLoadingDialog methods return it
 * unshown; CreateAndShowLoadingDialog reuses a given dialog by replacing its text. Sizes are
 * converted through OsUtil.dp2px.
 */
package com.valnetec.android.sco.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的对话框
 */
public class Loading {

    /**
     * 创建(不显示)带转圈动画的加载框
     */
    public static Dialog CreateLoadingDialog(Context context, String msg) {
        return create(context, msg, true);
    }

    /**
     * 创建(不显示)只有文字的加载框
     */
    public static Dialog CreateLoadingDialogNoAnimation(Context context, String msg) {
        return create(context, msg, false);
    }

    /**
     * 已有加载框时只更新文字，再显示(LoadingDialog按次数计数show/dismiss)
     */
    public static LoadingDialog CreateAndShowLoadingDialog(Activity activity, String msg, LoadingDialog dialog) {
        if (dialog == null) {
            // A newly built dialog here always has the spinner.
            dialog = create(activity, msg, true);
        } else if (dialog.getTipTextView() != null) {
            dialog.getTipTextView().setText(msg);
        }
        // Skips show while the activity is finishing, because its window may already be gone; the
        // dialog is returned either way.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    private static LoadingDialog create(Context context, String msg, boolean animation) {
        LoadingDialog dialog = new LoadingDialog(context);
        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = dp(context, 20);
        layout.setPadding(padding, padding, padding, padding);
        layout.setMinimumWidth(dp(context, 120));
        GradientDrawable background = new GradientDrawable();
        // Alpha 0xCC is 204 of 255, about 80% opaque black.
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(context, 8));
        layout.setBackgroundDrawable(background);

        if (animation) {
            ProgressBar progressBar = new ProgressBar(context);
            layout.addView(progressBar, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));
        }
        TextView tipTextView = new TextView(context);
        tipTextView.setTextColor(Color.WHITE);
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tipTextView.setGravity(Gravity.CENTER);
        tipTextView.setText(msg);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (animation) {
            // The gap is added only when a spinner sits above the text.
            textParams.topMargin = dp(context, 10);
        }
        layout.addView(tipTextView, textParams);

        dialog.setContentView(layout);
        // Kept on the dialog so CreateAndShowLoadingDialog can change the text later.
        dialog.setTipTextView(tipTextView);
        // Neither back nor an outside touch closes it; the caller must dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the rounded panel visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    private static int dp(Context context, float value) {
        // Truncates toward zero, e.g. 8 dp at density 1.75 gives 14 px and 20 dp at 1.5 gives 30
        // px.
        return (int) OsUtil.dp2px(context, value);
    }
}
