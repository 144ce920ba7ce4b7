/*
 * Fills in a bottom toolbar of three, four or five TextView buttons on an Activity, each with a
 * label, a top icon and a click listener. The overloads build on each other. The five-slot call
 * runs the four-slot call. The four-slot call runs the three-slot call with no centre item, then
 * fills the two inner slots. The five-slot call fills the centre last. Every slot ends in
 * setBottomBar, which hides the view when its item is null and otherwise shows it with the given
 * text, icon and listener.
 */
package com.valnetec.android.sco.utils.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.valnetec.android.sco.MainActivity;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.cloud.CloudInitActivity;
import com.valnetec.android.sco.manage.GridLayoutActivity;
import com.valnetec.android.sco.utils.icons.CableMaterial;
import com.mikepenz.iconics.IconicsDrawable;

public class BottomBarUtils {

    /**
     * 这是用于有三个tool标题的时候
     * left为空时左边默认为“主页”，right为空时右边默认为“交流”，centerLeft为空时中间不做处理
     *
     * @param context
     * @param left
     * @param centerLeft
     * @param right
     */
    public static void setBottomBarUtils(final Activity context, ButtonTextAndListener left, ButtonTextAndListener centerLeft, ButtonTextAndListener right) {
        // The default left target depends on ScoGlobal.isManageModel. That flag is read when this
        // method runs, not when the button is clicked, so a later change of mode does not change
        // an already built button.
        if (left == null){
            if (ScoGlobal.isManageModel){
                left = new ButtonTextAndListener("主页", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("TAG","go to MainActivity");
                        Intent intent = new Intent(context, GridLayoutActivity.class);
                        // NEW_TASK with CLEAR_TASK removes every activity in the current task
                        // before GridLayoutActivity starts, so pressing back does not return to
                        // this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    }
                });
            }else {
                left = new ButtonTextAndListener("主页", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("TAG", "go to MainActivity");
                        // Outside manage mode, MainActivity is started with default flags, on top
                        // of the current back stack.
                        context.startActivity(new Intent(context, MainActivity.class));
                    }
                });
            }
        }
        // The left slot always gets icon_zhuye; an iIcon on the left item is not read.
        setBottomBar(context, R.id.btn_left, left, CableMaterial.Icon.icon_zhuye);
        // The middle view is only touched when centerLeft is non-null. With null it keeps whatever
        // text and visibility it already had, unlike the other slots, which get hidden. Its icon
        // is centerLeft.iIcon when set, else icon_renwuliebiao.
        if (centerLeft != null && centerLeft.iIcon == null){
            setBottomBar(context, R.id.btn_middle, centerLeft, CableMaterial.Icon.icon_renwuliebiao);
        }else if (centerLeft != null && centerLeft.iIcon != null){
            setBottomBar(context, R.id.btn_middle, centerLeft, centerLeft.iIcon);
        }

        // As with left, a null right item gets a default button that opens CloudInitActivity. The
        // right icon is always icon_jiaoliu.
        if (right == null){
            right = new ButtonTextAndListener("交流", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("TAG","go to next page");
                    context.startActivity(new Intent(context, CloudInitActivity.class));
                }
            });
        }
        setBottomBar(context, R.id.btn_right, right, CableMaterial.Icon.icon_jiaoliu);
    }

    /**
     * 这是用于有四个tool标题的时候
     * @param context
     * @param left
     * @param centerLeft
     * @param centerRight
     * @param right
     *
     */
    public static void setBottomBarUtils(Activity context, ButtonTextAndListener left, ButtonTextAndListener centerLeft, ButtonTextAndListener centerRight,
                                         ButtonTextAndListener right) {
        // Passing null as the centre item leaves btn_middle unchanged here, so the five-slot
        // overload can set it afterwards.
        setBottomBarUtils(context, left, null, right);
        // Here a null centerLeft or centerRight hides its view, and the iIcon of either item is
        // not used.
        setBottomBar(context, R.id.btn_middle_left, centerLeft, CableMaterial.Icon.icon_renwuliebiao);
        setBottomBar(context, R.id.btn_middle_right, centerRight, CableMaterial.Icon.icon_daohang);

    }

    /**
     * 如果说五个tool标题的时候，
     *
     * @param context
     * @param left
     * @param centerLeft
     * @param centerMid
     * @param centerRight
     * @param right
     *
     */
    public static void setBottomBarUtils(Activity context, ButtonTextAndListener left, ButtonTextAndListener centerLeft, ButtonTextAndListener centerMid,
                                         ButtonTextAndListener centerRight, ButtonTextAndListener right) {
        setBottomBarUtils(context, left, centerLeft, centerRight, right);
        // Runs after the four-slot setup, so btn_middle, which was skipped there, is set last. A
        // null centerMid hides it.
        setBottomBar(context, R.id.btn_middle, centerMid, CableMaterial.Icon.icon_chaxun);
    }

    /**
     * 用于获取装备好图标的Drawable
     * @param context
     * @param icon 需要显示的图标
     * @return
     */
    private static Drawable getDrawable(Context context, CableMaterial.Icon icon){
        // Each call builds a new drawable, tinted with R.color.mean_black, at 18 dp.
        return new IconicsDrawable(context).icon(icon).colorRes(R.color.mean_black).sizeDp(18);
    }

    /**
     * 
     * @param context
     * @param id 需要把ButtonTextAndListener 设置成的那个Id
     * @param buttonTextAndListener  上头的字和需要点击事件封装成的类
     * @param icon  上头的图标
     */
    private static void setBottomBar(Activity context, int id, ButtonTextAndListener buttonTextAndListener, CableMaterial.Icon icon) {
        // Turns the icon into a drawable, then delegates to the public overload, which callers can
        // also use directly with any Drawable.
        setBottomBar(context, id, buttonTextAndListener,getDrawable(context, icon));
    }

    public static void setBottomBar(Activity context, int id, ButtonTextAndListener buttonTextAndListener, Drawable drawable1) {
        // The id must name a TextView, or a subclass, in the activity's current layout, or this
        // cast or the calls below fail.
        TextView button = (TextView) context.findViewById(id);
        if (buttonTextAndListener == null) {
            // INVISIBLE rather than GONE keeps the slot's space, so the other buttons stay where
            // they are.
            button.setVisibility(View.INVISIBLE);

        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(buttonTextAndListener.getText());
            // setTextSize(float) takes sp units, so every label is 13 sp.
            button.setTextSize(13);
            button.setCompoundDrawables(null, drawable1, null, null);
            button.setOnClickListener(buttonTextAndListener.getOnClickListener());
        }
    }

    /**
     * Holds one slot's label, click listener and optional icon. The fields are package-private,
     * and setBottomBarUtils reads iIcon directly.
     */
    public static class ButtonTextAndListener {
        String text;
        View.OnClickListener mOnClickListener;
        CableMaterial.Icon iIcon;

        public ButtonTextAndListener(String text, View.OnClickListener onClickListener) {
            this.text = text;
            this.mOnClickListener = onClickListener;
        }

        /**
         * This constructor is the only one that sets iIcon, and only the three-slot
         * setBottomBarUtils reads it, for its middle slot.
         */
        public ButtonTextAndListener(String text, CableMaterial.Icon iIcon, View.OnClickListener onClickListener) {
            this.text = text;
            this.mOnClickListener = onClickListener;
            this.iIcon = iIcon;
        }

        public ButtonTextAndListener(View.OnClickListener onClickListener) {
            this.mOnClickListener = onClickListener;
        }

        /**
         * Leaves the listener null, so setBottomBar installs no click handler for this button.
         */
        public ButtonTextAndListener(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public View.OnClickListener getOnClickListener() {
            return mOnClickListener;
        }
    }
}
