/*
 * Builds and removes floating circular menus whose sub-buttons come from a ToolEntity's roles, and
 * reports taps by posting a new ToolEntity on the default EventBus. showToolView builds a movable
 * corner button with a quarter-circle menu, and getSubImageView renders each of its sub-buttons.
 * showNoCenterToolView builds a 1-pixel center anchor with a full-circle menu that opens at once,
 * and getSubImageViewByPng renders its sub-buttons. Buttons and menus are kept per Context in
 * static maps, so a later call for the same Context replaces the earlier one. The static
 * rightLowerMenu points at the last menu built, and getToolShowState and closeTool act on it.
 */
package com.oguzdev.circularfloatingactionmenu.library.tool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.R;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 *  悬浮菜单工具类
 *
 */
public class ToolUtils {
     /**
      * Not used; getWindowManager asks each Context for its own.
      */
     private static WindowManager mWindowManager;

    /**
     * Keyed by Context; removeToolView clears only the entry for the Context it was given.
     */
    private static Map<Context,FloatingActionButton> rightLowerButtonMap = new HashMap<>();

    /**
     * Menus per Context. Tap handlers look up their Context here so they can close the menu before
     * posting.
     */
    private static Map<Context,FloatingActionMenu> rightLowerMenuMap = new HashMap<>();

    /**
     * Center anchors made by showNoCenterToolView, detached when the same Context asks again.
     */
    private static Map<Context,FloatingActionButton> centerButtonMap = new HashMap<>();

    /**
     * Last non-null ToolEntity given to showToolView, reused when a later call passes null.
     */
    private static ToolEntity mToolEntity;

    /**
     * Most recently built menu from either show method, whatever its Context.
     */
    public static FloatingActionMenu rightLowerMenu;
    /**
     * {@link com.oguzdev.circularfloatingactionmenu.library.tool.ToolEntity}
     * 展示悬浮菜单
     * */
    public static void showToolView(final Context mContext,ToolEntity toolEntity) {

        Display mDisplay = getWindowManager(mContext).getDefaultDisplay();
        int W = mDisplay.getWidth();
        final int H = mDisplay.getHeight();
        Log.i("Main", "Width = " + W);
        Log.i("Main", "Height = " + H);
        // The arc radius depends on screen height: 220, or 300 when the height is above 1280. For
        // example, 1920 gives 300 and 1280 gives 220.
        int radius = 220;
        if (H > 1280){
            radius = 300;
        }

        // Drops any existing button for this Context first.
        if (rightLowerButtonMap.get(mContext) != null){
            removeToolView(mContext);
        }

        // The first call must pass a non-null entity, because nothing is stored to fall back on
        // and the entity is read right after.
        if (toolEntity == null){
            toolEntity = mToolEntity;
        }else {
            mToolEntity = toolEntity;
        }

        // 这里的requestCode 要有一个原则是 每个requestCode各不相同 否则 EventBus 无法识别当前的特定帅选事件
        final ToolEntity tool = toolEntity;

        // Each tap posts a fresh ToolEntity whose resultCode is the sub-button's tag (its role)
        // and whose requestCode is copied from the entity shown, so subscribers tell menus apart
        // by requestCode. The menu for this Context is closed first.
        View.OnClickListener onImageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int imageTag = (Integer) v.getTag();
                ToolEntity resultEntity = new ToolEntity();
                resultEntity.setResultCode(imageTag);
                if (rightLowerMenuMap.get(mContext) != null)  rightLowerMenuMap.get(mContext).close(true);
                resultEntity.setRequestCode(tool.getRequestCode());
                EventBus.getDefault().post(resultEntity);
            }
        };

        // The main button glyph is white at 66dp unless textColor is set, in which case that color
        // replaces the tint.
        IconicsDrawable iconicsDrawable =new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_add_circle);
        iconicsDrawable.color(Color.WHITE).sizeDp(66);
        if (toolEntity.getTextColor() != 0) iconicsDrawable.color(toolEntity.getTextColor());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        );
        FloatingActionButton.Builder fbuilder = new FloatingActionButton.Builder(mContext)
                .setBackgroundDrawable(iconicsDrawable);
        // toBottomHeight chooses the anchor: a value above 0 gives bottom-right plus a Y shift
        // after build, and any other value gives right-center with no shift.
        if (toolEntity.getToBottomHeight() <= 0){
            fbuilder.setPosition(FloatingActionButton.POSITION_RIGHT_CENTER);
        }else {
            fbuilder.setPosition(FloatingActionButton.POSITION_BOTTOM_RIGHT);
        }

        fbuilder
                .setLayoutParams(params)
                .setIsMoveable(true);

        FloatingActionButton rightLowerButton =  fbuilder.build();
        if (toolEntity.getToBottomHeight() > 0) setFloatingActionButtonBottom(mContext,toolEntity.getToBottomHeight(),rightLowerButton);
        rightLowerButtonMap.put(mContext,rightLowerButton);


        // 右下角的子菜单集合
        SubActionButton.Builder rLSubBuilder = new SubActionButton.Builder(mContext);
        FloatingActionMenu.Builder builder = new FloatingActionMenu.Builder(mContext);
        // The background chosen here only sizes each sub-button by its intrinsic width and height.
        // getSubImageView applies its own copy as the visible background.
        Drawable drawable = null;
        if (toolEntity.getBackgroundDrawable() != null){
            drawable = toolEntity.getBackgroundDrawable();
        }else {
            drawable = mContext.getResources().getDrawable(R.drawable.tool_background_round);
        }

        // Sub-buttons follow the order of roles. The tag is set to the role, and the click handler
        // reads it back.
        for (int i=0;i<toolEntity.getRoles().size();i++){
            int role = toolEntity.getRoles().get(i);
            SubActionButton rlSub =  rLSubBuilder.setContentView(getSubImageView(mContext,role,toolEntity) ).build();
            rlSub.setTag(role);
            rlSub.setOnClickListener(onImageClickListener);
            builder.addSubActionView(rlSub, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        // 180 to 270 degrees spreads the buttons over a quarter arc.
        builder.setStartAngle(180).setEndAngle(270).attachTo(rightLowerButton).setRadius(radius);
        rightLowerMenu = builder.build();

        // Links button and menu in both directions, then records the menu under this Context for
        // taps and removal.
        rightLowerButton.setFloatingActionMenu(rightLowerMenu);
        rightLowerMenuMap.put(mContext,rightLowerMenu);
    }

    /**
     * 移除工具栏
     * */
    public static void removeToolView(Context mContext){
        // With nothing shown for this Context both lookups are null, so only the two map removals
        // run.
        FloatingActionButton rightLowerButton = rightLowerButtonMap.get(mContext);
        FloatingActionMenu rightLowerMenu = rightLowerMenuMap.get(mContext);
        if (rightLowerMenu != null && rightLowerMenu.isOpen()){
            // Closes using the menu's own animation setting before the button is detached.
            rightLowerMenu.close(rightLowerMenu.getAnimated());
        }
        if (rightLowerButton !=null) rightLowerButton.detach();
        // Clears only this Context's entries.
        rightLowerButtonMap.remove(mContext);
        rightLowerMenuMap.remove(mContext);
    }

    public static void setFloatingActionButtonBottom(Context mContext,int toBottomHeight,FloatingActionButton floatingActionButton){
        WindowManager wm= getWindowManager(mContext);
        int screenHeight =wm.getDefaultDisplay().getHeight();
        // With a positive height, Y becomes -(height + 2); for example, 240 gives -242. Otherwise
        // Y is the full screen height.
        if (toBottomHeight > 0){
            screenHeight = 0 - toBottomHeight - 2;
        }
        floatingActionButton.setY(screenHeight);
    }


    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Builds a separate mutable copy from the drawable's constant state so each sub-button holds
     * its own background. Without a constant state, the same drawable is returned and shared.
     */
    private static Drawable newBackground(Context context, Drawable background) {
        Drawable.ConstantState state = background.getConstantState();
        return state != null ? state.newDrawable(context.getResources()).mutate() : background;
    }


    /**
     * 创建一个LinearLayout  内部包含了一个ImageView 和一个TextVew
     * 且为纵向布局
     * */
    public static LinearLayout getSubImageView(Context mContext, int imageId,ToolEntity toolEntity)
    {
        LinearLayout inLlImage = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        inLlImage.setLayoutParams(layoutParams);
        // The margins go into the params object already attached above, so they still take effect.
        layoutParams.setMargins(2, 0, 2, 0);
        inLlImage.setGravity(Gravity.CENTER);
        inLlImage.setOrientation(LinearLayout.VERTICAL);

        if (toolEntity.getBackgroundDrawable() != null){
            inLlImage.setBackgroundDrawable(newBackground(mContext, toolEntity.getBackgroundDrawable()));
        }else {
            inLlImage.setBackgroundResource(R.drawable.tool_background_round);
        }

        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(mContext);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(Color.WHITE);
        if (toolEntity.getTextColor() != 0) textView.setTextColor(toolEntity.getTextColor());
        textView.setTextSize(10);
        // Label and glyph both come from role imageId: the label from iconNameMap, and the glyph
        // from the shared iconMap at 20dp, white unless textColor is set.
        textView.setText(toolEntity.getSubActionIconName(imageId));

        IconicsDrawable iconicsDrawable =new IconicsDrawable(mContext, toolEntity.getSubActionIconId(imageId));
        iconicsDrawable.color(Color.WHITE).sizeDp(20);
        if (toolEntity.getTextColor() != 0) iconicsDrawable.color(toolEntity.getTextColor());
        imageView.setImageDrawable(iconicsDrawable);

        inLlImage.addView(imageView);
        inLlImage.addView(textView);
        return inLlImage;
    }

    /**
     * 获取工具菜单状态
     * true 打开状态
     * false 未打开状态
     * */
    public static boolean getToolShowState(){
        // False until a menu has been built. After that, the open state of the last menu built,
        // whatever its Context.
        return rightLowerMenu == null ? false :rightLowerMenu.isOpen();
    }


    /**
     * 关闭工具菜单
     * */
    public static void closeTool(){
      // Toggles rather than closes, so a closed menu is opened. It needs a menu from one of the
      // show methods, because rightLowerMenu starts null.
      rightLowerMenu.toggle(rightLowerMenu.getAnimated());
    }


    /**
     * 获取一个无圆心的悬浮菜单
     * */
    public static void showNoCenterToolView(final Context context, final ToolEntity toolEntity){

        // Closes this Context's previous menu and detaches its center button.
        if (rightLowerMenuMap.get(context) != null)  rightLowerMenuMap.get(context).close(true);
        // remove returns the stored button, which is then detached, so the map holds no stale
        // anchor.
        if (centerButtonMap.get(context) != null) centerButtonMap.remove(context).detach();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        int redActionButtonSize = 1;
        // A 1-pixel anchor with margins of half the screen each way sits at screen center. The
        // ring radius is a third of the width; for example, 1080 wide gives 360.
        int redActionMenuRadius = width / 3;

        FrameLayout.LayoutParams starParams = new FrameLayout.LayoutParams(redActionButtonSize, redActionButtonSize);
        starParams.setMargins( width / 2, height / 2, width / 2, height / 2);
        FloatingActionButton leftCenterButton = new FloatingActionButton.Builder(context)
                .setBackgroundDrawable(R.drawable.ic_tool)
                .setPosition(FloatingActionButton.POSITION_LEFT_CENTER)
                .setLayoutParams(starParams)
                .build();

        // 这里的requestCode 要有一个原则是 每个requestCode各不相同 否则 EventBus 无法识别当前的特定帅选事件

        View.OnClickListener onImageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike showToolView, the posted entity also carries resultName, taken from the
                // shown entity's label for the tapped role.
                int imageTag = (Integer) v.getTag();
                ToolEntity tool = new ToolEntity();
                tool.setResultCode(imageTag);
                tool.setResultName(toolEntity.getSubActionIconName(imageTag));
                if (rightLowerMenuMap.get(context) != null)  rightLowerMenuMap.get(context).close(true);
                tool.setRequestCode(toolEntity.getRequestCode());
                EventBus.getDefault().post(tool);
            }
        };

        FloatingActionMenu.Builder builder = new FloatingActionMenu.Builder(context);
        SubActionButton.Builder rLSubBuilder = new SubActionButton.Builder(context);
        Drawable drawable = null;
        if (toolEntity.getBackgroundDrawable() != null){
            drawable = toolEntity.getBackgroundDrawable();
        }else {
            drawable = context.getResources().getDrawable(R.drawable.tool_background_round);
        }

        // Read once before the loop, since every sub-button gets the same size.
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        for (int i=0;i<toolEntity.getRoles().size();i++){
            int tag = toolEntity.getRoles().get(i);
            SubActionButton rlSub =  rLSubBuilder
                    .setContentView(getSubImageViewByPng(context,tag,toolEntity))
                    .setTag(tag)
                    .setOnClickListener(onImageClickListener)
                    .build();
            builder.addSubActionView(rlSub, drawableWidth, drawableHeight);
        }

        // A full 0 to 360 degree ring, opened as soon as it is built.
        rightLowerMenu = builder
                .setRadius(redActionMenuRadius)
                .setStartAngle(0)
                .setEndAngle(360)
                .attachTo(leftCenterButton)
                .setDefaultOpen(true)
                .build();
        rightLowerMenuMap.put(context,rightLowerMenu);
        centerButtonMap.put(context,leftCenterButton);
    }

    /**
     * Same layout as getSubImageView, but with 8sp text and the role's bitmap from drawableMap
     * instead of a glyph, for roles added with a Bitmap.
     */
    public static LinearLayout getSubImageViewByPng(Context mContext, int imageId,ToolEntity toolEntity){
        LinearLayout inLlImage = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        inLlImage.setLayoutParams(layoutParams);
        layoutParams.setMargins(2, 0, 2, 0);
        inLlImage.setGravity(Gravity.CENTER);
        inLlImage.setOrientation(LinearLayout.VERTICAL);

        if (toolEntity.getBackgroundDrawable() != null){
            inLlImage.setBackgroundDrawable(newBackground(mContext, toolEntity.getBackgroundDrawable()));
        }else {
            inLlImage.setBackgroundResource(R.drawable.tool_background_round);
        }

        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(mContext);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(Color.WHITE);
        if (toolEntity.getTextColor() != 0) textView.setTextColor(toolEntity.getTextColor());
        textView.setTextSize(8);
        textView.setText(toolEntity.getSubActionIconName(imageId));

        imageView.setImageBitmap(toolEntity.getSubActionBitmap(imageId));
        inLlImage.addView(imageView);
        inLlImage.addView(textView);
        return inLlImage;
    }

    /**
     * Builds a fresh map of six drawables on every call and returns the one whose key equals name,
     * or null for any other name.
     */
    public static Drawable getDrawableByName(Context context,String name){
        Map<String,Drawable> drawableMap = new HashMap<>();
        drawableMap.put("其他报警", context.getResources().getDrawable(R.drawable.qtbj));
        drawableMap.put("虫灾报警", context.getResources().getDrawable(R.drawable.czbj));
        drawableMap.put("火灾报警", context.getResources().getDrawable(R.drawable.hzbj));
        drawableMap.put("牲畜报警", context.getResources().getDrawable(R.drawable.scbj));
        drawableMap.put("伐木报警", context.getResources().getDrawable(R.drawable.fmbj));
        drawableMap.put("滑坡报警", context.getResources().getDrawable(R.drawable.hpbj));
        return drawableMap.get(name);
    }
}
