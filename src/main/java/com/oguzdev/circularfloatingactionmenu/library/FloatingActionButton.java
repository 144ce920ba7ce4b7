/*
 * Creates a floating button that adds itself to the content view of the Activity behind its
 * Context, placed by gravity from one of eight position constants with the caller's margins. When
 * moveable, onTouchEvent takes over touch handling: it tracks the finger in screen coordinates and
 * starts a drag only past the system touch slop. During a drag it moves the button, clamped inside
 * its parent, and asks an open menu set through setFloatingActionMenu to reposition its items. A
 * release without a drag becomes performClick, so the menu's click listener still toggles it.
 */
package com.oguzdev.circularfloatingactionmenu.library;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 悬浮按钮，建立时加到所在 Activity 的内容视图（android.R.id.content）上。
 * 可设为可拖动：拖动时已打开的菜单跟着移动，轻点仍按普通点击处理（打开/关闭菜单）。
 */
public class FloatingActionButton extends FrameLayout {

    /**
     * Position constants for setPosition; any value outside 1 to 8 falls back to bottom right.
     */
    public static final int POSITION_TOP_CENTER = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_RIGHT_CENTER = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_BOTTOM_CENTER = 5;
    public static final int POSITION_BOTTOM_LEFT = 6;
    public static final int POSITION_LEFT_CENTER = 7;
    public static final int POSITION_TOP_LEFT = 8;

    private boolean isMoveable = false;
    private FloatingActionMenu floatingActionMenu;
    /**
     * Distance in pixels a finger must travel before a touch counts as a drag.
     */
    private final int touchSlop;
    /**
     * Screen position of the finger and view position at ACTION_DOWN; each move offsets the view
     * by the finger's travel since then.
     */
    private float downRawX;
    private float downRawY;
    private float downX;
    private float downY;
    private boolean dragging = false;

    public FloatingActionButton(Context context, FrameLayout.LayoutParams layoutParams, int position,
                                Drawable backgroundDrawable, boolean isMoveable) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.isMoveable = isMoveable;
        // Sets gravity on the given params before attach() adds the view with those same params.
        setPosition(position, layoutParams);
        if (backgroundDrawable != null) {
            setBackgroundDrawable(backgroundDrawable);
        }
        setClickable(true);
        // Attaches during construction; with no Activity behind the context, the button is left
        // without a parent.
        attach(layoutParams);
    }

    /**
     * 按位置常量设置 gravity，保留调用方给的边距
     */
    public void setPosition(int position, FrameLayout.LayoutParams layoutParams) {
        int gravity;
        switch (position) {
            case POSITION_TOP_CENTER:
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case POSITION_TOP_RIGHT:
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case POSITION_RIGHT_CENTER:
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            case POSITION_BOTTOM_CENTER:
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case POSITION_BOTTOM_LEFT:
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case POSITION_LEFT_CENTER:
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case POSITION_TOP_LEFT:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case POSITION_BOTTOM_RIGHT:
            default:
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
        }
        // Only gravity changes, so width, height and margins in the params are kept.
        layoutParams.gravity = gravity;
        setLayoutParams(layoutParams);
    }

    public void setIsMoveable(boolean isMoveable) {
        this.isMoveable = isMoveable;
    }

    public boolean isMoveable() {
        return isMoveable;
    }

    /**
     * 关联本按钮打开的菜单，拖动按钮时菜单随之移动
     */
    public void setFloatingActionMenu(FloatingActionMenu floatingActionMenu) {
        this.floatingActionMenu = floatingActionMenu;
    }

    public FloatingActionMenu getFloatingActionMenu() {
        return floatingActionMenu;
    }

    /** 按钮所在的 Activity 内容视图 */
    public ViewGroup getActivityContentView() {
        // Returns null when no Activity is found.
        Activity activity = findActivity(getContext());
        return activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
    }

    public void attach(FrameLayout.LayoutParams layoutParams) {
        ViewGroup content = getActivityContentView();
        // Skips a button that already has a parent, since adding a view to a second parent throws.
        if (content != null && getParent() == null) {
            content.addView(this, layoutParams);
        }
    }

    public void detach() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Unwraps ContextWrapper layers until an Activity appears, for example a ContextThemeWrapper
     * around an Activity; an application context yields null.
     */
    static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Buttons that are not moveable keep the default click handling.
        if (!isMoveable) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used because the view itself moves during the drag, which
                // would shift view-local coordinates.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                dragging = false;
                // Returning true on down makes the following move and up events arrive here.
                setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Example: with a slop of 16 px, a 10 px move stays a possible tap, while a 20 px
                // move starts the drag and clears the pressed state.
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                    setPressed(false);
                }
                if (dragging) {
                    // Target is the position at down plus the finger's travel, so the button keeps
                    // its offset under the finger.
                    moveTo(downX + dx, downY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (!dragging) {
                    // A tap runs the click listener, which the menu uses to toggle.
                    performClick();
                }
                dragging = false;
                return true;
            // A cancelled gesture neither clicks nor keeps the drag state.
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /** 移到父视图内的 (x, y)，不超出父视图 */
    private void moveTo(float x, float y) {
        // Clamps to the parent's bounds: with a parent 1080 px wide and a 168 px button, x stays
        // between 0 and 912. Without a parent the position is not clamped.
        View parent = (View) getParent();
        if (parent != null) {
            x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
        }
        setX(x);
        setY(y);
        // Items of an open menu follow the new center; a closed menu has nothing to move.
        if (floatingActionMenu != null && floatingActionMenu.isOpen()) {
            floatingActionMenu.updateItemPositions();
        }
    }

    public static class Builder {
        private final Context context;
        private FrameLayout.LayoutParams layoutParams;
        private int position = POSITION_BOTTOM_RIGHT;
        private Drawable backgroundDrawable;
        private boolean isMoveable = false;

        /**
         * Default is a 56 dp square with 16 dp margins on every side, converted for the device
         * density.
         */
        public Builder(Context context) {
            this.context = context;
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                    context.getResources().getDisplayMetrics());
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    context.getResources().getDisplayMetrics());
            layoutParams = new FrameLayout.LayoutParams(size, size);
            layoutParams.setMargins(margin, margin, margin, margin);
        }

        public Builder setLayoutParams(FrameLayout.LayoutParams params) {
            this.layoutParams = params;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setBackgroundDrawable(Drawable backgroundDrawable) {
            this.backgroundDrawable = backgroundDrawable;
            return this;
        }

        public Builder setBackgroundDrawable(int drawableId) {
            // Resolves the id through the context's Resources without a theme.
            return setBackgroundDrawable(context.getResources().getDrawable(drawableId));
        }

        public Builder setIsMoveable(boolean isMoveable) {
            this.isMoveable = isMoveable;
            return this;
        }

        public FloatingActionButton build() {
            return new FloatingActionButton(context, layoutParams, position, backgroundDrawable, isMoveable);
        }
    }
}
