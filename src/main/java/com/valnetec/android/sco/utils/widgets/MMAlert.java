/*
 * Builds and shows a menu dialog anchored to the bottom of the screen, made entirely in code: an
 * optional grey title row, one white 50dp row per item with 1px dividers, and an optional cancel
 * row set 6dp apart. The window is transparent, full width and as tall as its content, and it
 * closes on an outside touch. Item rows dismiss the dialog before calling back with their index,
 * and the shown Dialog is returned so callers can dismiss it themselves.
 */
package com.valnetec.android.sco.utils.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

/**
 * 底部弹出的选择菜单：标题（可为空）、若干选项和取消按钮。
 * 点击第 i 个选项回调 onClick(i)；取消只关闭菜单，不回调。
 */
public class MMAlert {

    public interface OnAlertSelectId {
        /**
         * whichButton is the index into the items array given to showAlert.
         */
        void onClick(int whichButton);
    }

    private MMAlert() {
    }

    public static Dialog showAlert(final Context context, String title, String[] items, String exit,
                                   final OnAlertSelectId alertDo) {
        final Dialog dlg = new Dialog(context);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFEEEEEE);

        // isNotBlank skips the title for null, empty or whitespace-only text; the cancel row below
        // follows the same rule.
        if (StringUtils.isNotBlank(title)) {
            TextView titleView = createRow(context, title, 0xFF888888, 14);
            root.addView(titleView);
            root.addView(createDivider(context));
        }
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                // Copied into a final local so each listener keeps its own index.
                final int which = i;
                TextView itemView = createRow(context, items[i], Color.BLACK, 17);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing first means the dialog is already closed when the callback
                        // runs, even if it opens another dialog.
                        dlg.dismiss();
                        if (alertDo != null) {
                            alertDo.onClick(which);
                        }
                    }
                });
                root.addView(itemView);
                root.addView(createDivider(context));
            }
        }
        if (StringUtils.isNotBlank(exit)) {
            TextView cancelView = createRow(context, exit, Color.BLACK, 17);
            // createRow always sets LinearLayout.LayoutParams, so the cast holds and the margin
            // changes that object before the row is added.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cancelView.getLayoutParams();
            params.topMargin = dp(context, 6);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            root.addView(cancelView);
        }

        dlg.setContentView(root);
        Window window = dlg.getWindow();
        if (window != null) {
            // Replaces the window's default background so only the root layout's colors show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        return dlg;
    }

    private static TextView createRow(Context context, String text, int color, int sizeSp) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 50)));
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(Color.WHITE);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        tv.setText(text);
        return tv;
    }

    private static View createDivider(Context context) {
        View line = new View(context);
        // The height is 1 pixel, not 1dp, so the divider is one physical pixel at every screen
        // density.
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundColor(0xFFDDDDDD);
        return line;
    }

    private static int dp(Context context, float value) {
        // Truncates, e.g. 6dp at density 1.75 gives 10 (10.5 truncated).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
