/*
 * Lays out sub-action views on an arc around a main view and shows or hides them on each click of
 * that view. Opening adds every item to the main view's parent and places it, optionally flying
 * out from the main view's center with a fade-in. Closing flies items back to the center and
 * removes them, or removes them at once. computePositions derives each item's top-left from the
 * current center, angles and radius, so updateItemPositions can re-run it after the main view
 * moves. The open flag is checked again in deferred and end-of-animation work, so the latest open
 * or close wins.
 */
package com.oguzdev.circularfloatingactionmenu.library;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 圆弧菜单：子按钮以主按钮中心为圆心、radius 为半径，从 startAngle 到 endAngle 均匀排开
 * （角度按屏幕坐标顺时针，0 为正右，90 为正下）。子按钮加在主按钮所在的父视图上。
 * 点击主按钮打开/关闭菜单。
 */
public class FloatingActionMenu {

    /**
     * Milliseconds for both the opening and closing animation.
     */
    private static final long ANIMATION_DURATION = 300;

    private final View mainActionView;
    private final int startAngle;
    private final int endAngle;
    private final int radius;
    /**
     * List taken from the Builder as given; positions are assigned by index.
     */
    private final List<Item> subActionItems;
    private final boolean animated;
    private boolean open = false;

    public FloatingActionMenu(View mainActionView, int startAngle, int endAngle, int radius,
                              List<Item> subActionItems, boolean animated) {
        this.mainActionView = mainActionView;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.radius = radius;
        this.subActionItems = subActionItems;
        this.animated = animated;
        mainActionView.setClickable(true);
        // Replaces any click listener on the main view; a moveable FloatingActionButton still
        // reaches it through performClick.
        mainActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(FloatingActionMenu.this.animated);
            }
        });
    }

    public boolean getAnimated() {
        return animated;
    }

    public boolean isOpen() {
        return open;
    }

    public View getActionView() {
        return mainActionView;
    }

    public List<Item> getSubActionItems() {
        return subActionItems;
    }

    public void toggle(boolean animated) {
        if (open) {
            close(animated);
        } else {
            open(animated);
        }
    }

    public void open(final boolean animated) {
        if (open) {
            return;
        }
        // The flag is set before layout is known, so a close() during the wait stops the deferred
        // showItems.
        open = true;
        // Zero size means the view has not been measured, which would center every item on the
        // view's origin, so the work is posted to run later on the UI thread.
        if (mainActionView.getWidth() == 0 && mainActionView.getHeight() == 0) {
            // 主按钮还没布局，等布局后再展开
            mainActionView.post(new Runnable() {
                @Override
                public void run() {
                    if (open) {
                        showItems(animated);
                    }
                }
            });
        } else {
            showItems(animated);
        }
    }

    public void close(boolean animated) {
        if (!open) {
            return;
        }
        open = false;
        // Items fly back to the main view's current center.
        float centerX = mainActionView.getX() + mainActionView.getWidth() / 2f;
        float centerY = mainActionView.getY() + mainActionView.getHeight() / 2f;
        for (final Item item : subActionItems) {
            // Stops any opening animation first, so the closing one starts from where the item is
            // now.
            item.view.animate().cancel();
            // Items that were never shown or were already removed are skipped.
            if (item.view.getParent() == null) {
                continue;
            }
            if (animated) {
                item.view.animate()
                        .x(centerX - item.width / 2f)
                        .y(centerY - item.height / 2f)
                        .alpha(0f)
                        .setDuration(ANIMATION_DURATION)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // Runs after the fade; removeItem checks the flag again.
                                removeItem(item);
                            }
                        });
            } else {
                removeItem(item);
            }
        }
    }

    /**
     * 主按钮移动后，把已展开的子按钮移到新位置
     */
    public void updateItemPositions() {
        if (!open) {
            return;
        }
        // Positions are set directly without animation, cancelling any running one and restoring
        // full alpha, so items track a dragged button frame by frame.
        float[][] positions = computePositions();
        for (int i = 0; i < subActionItems.size(); i++) {
            Item item = subActionItems.get(i);
            item.view.animate().cancel();
            item.view.setAlpha(1f);
            item.view.setX(positions[i][0]);
            item.view.setY(positions[i][1]);
        }
    }

    private void removeItem(Item item) {
        // Removes only while closed, so an item whose close animation ends after a reopen stays
        // visible.
        if (!open && item.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) item.view.getParent()).removeView(item.view);
        }
    }

    private void showItems(boolean animated) {
        // Without a ViewGroup parent there is nowhere to add items, and open stays true.
        if (!(mainActionView.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup container = (ViewGroup) mainActionView.getParent();
        float centerX = mainActionView.getX() + mainActionView.getWidth() / 2f;
        float centerY = mainActionView.getY() + mainActionView.getHeight() / 2f;
        float[][] positions = computePositions();
        for (int i = 0; i < subActionItems.size(); i++) {
            Item item = subActionItems.get(i);
            item.view.animate().cancel();
            // Detaching first avoids adding a view that still has a parent, such as one fading out
            // from a close.
            if (item.view.getParent() instanceof ViewGroup) {
                ((ViewGroup) item.view.getParent()).removeView(item.view);
            }
            // TOP|LEFT params make setX and setY measure from the parent's top-left, which matches
            // computePositions.
            container.addView(item.view, new FrameLayout.LayoutParams(item.width, item.height,
                    Gravity.TOP | Gravity.LEFT));
            if (animated) {
                item.view.setAlpha(0f);
                item.view.setX(centerX - item.width / 2f);
                item.view.setY(centerY - item.height / 2f);
                item.view.animate()
                        .x(positions[i][0])
                        .y(positions[i][1])
                        .alpha(1f)
                        .setDuration(ANIMATION_DURATION);
            } else {
                item.view.setAlpha(1f);
                item.view.setX(positions[i][0]);
                item.view.setY(positions[i][1]);
            }
        }
        // Keeps the main view drawn above the newly added items.
        mainActionView.bringToFront();
    }

    /** 各子按钮左上角在父视图中的坐标 */
    private float[][] computePositions() {
        float centerX = mainActionView.getX() + mainActionView.getWidth() / 2f;
        float centerY = mainActionView.getY() + mainActionView.getHeight() / 2f;
        int count = subActionItems.size();
        float[][] positions = new float[count][2];
        int span = endAngle - startAngle;
        float step;
        // A full turn or more divides by count so the last item does not land on the first;
        // otherwise both ends get an item. Example: 180 to 270 with 3 items gives steps of 45 and
        // angles 180, 225 and 270, meaning left, upper-left and up, since y grows downward. 0 to
        // 360 with 4 items gives 0, 90, 180 and 270. A single item sits at startAngle, and zero
        // items give an empty array.
        if (Math.abs(span) >= 360 || count <= 1) {
            // 整圆时首尾不重合
            step = count == 0 ? 0 : span / (float) count;
        } else {
            step = span / (float) (count - 1);
        }
        for (int i = 0; i < count; i++) {
            Item item = subActionItems.get(i);
            double angle = Math.toRadians(startAngle + i * step);
            // Adds the radius along the angle to the center, then subtracts half the item size to
            // get its top-left. For example, radius 200 at 180 degrees puts the item's center 200
            // px left of the main view's center.
            positions[i][0] = (float) (centerX + radius * Math.cos(angle) - item.width / 2f);
            positions[i][1] = (float) (centerY + radius * Math.sin(angle) - item.height / 2f);
        }
        return positions;
    }

    /**
     * Pairs a view with the width and height used both for its layout params and for centering it
     * on the arc.
     */
    public static class Item {
        public final View view;
        public final int width;
        public final int height;

        public Item(View view, int width, int height) {
            this.view = view;
            this.width = width;
            this.height = height;
        }
    }

    public static class Builder {
        private final List<Item> subActionItems = new ArrayList<>();
        /**
         * Defaults are the quarter arc from left to up, which opens into the screen from a
         * bottom-right button, and a 100 dp radius.
         */
        private int startAngle = 180;
        private int endAngle = 270;
        private int radius;
        private View actionView;
        private boolean defaultOpen = false;

        public Builder(Context context) {
            radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                    context.getResources().getDisplayMetrics());
        }

        public Builder setStartAngle(int startAngle) {
            this.startAngle = startAngle;
            return this;
        }

        public Builder setEndAngle(int endAngle) {
            this.endAngle = endAngle;
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder addSubActionView(View subActionView, int width, int height) {
            subActionItems.add(new Item(subActionView, width, height));
            return this;
        }

        public Builder attachTo(View actionView) {
            this.actionView = actionView;
            return this;
        }

        /** 建立后立即展开 */
        public Builder setDefaultOpen(boolean defaultOpen) {
            this.defaultOpen = defaultOpen;
            return this;
        }

        /**
         * attachTo must be called first, because the constructor sets a click listener on the main
         * view. Clicks always animate, while the default-open path opens once without animation,
         * deferred until the main view has a size.
         */
        public FloatingActionMenu build() {
            FloatingActionMenu menu = new FloatingActionMenu(actionView, startAngle, endAngle, radius,
                    subActionItems, true);
            if (defaultOpen) {
                menu.open(false);
            }
            return menu;
        }
    }
}
