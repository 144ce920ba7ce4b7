/*
 * Wraps one content view in a clickable FrameLayout, with an optional background. The content view
 * fills the button and is centered in it. The nested Builder collects the background, content, tag
 * and click listener. Its build() passes the first two to the constructor and applies the tag and
 * listener only when they were set.
 */
package com.oguzdev.circularfloatingactionmenu.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 菜单的子按钮：包住一个内容视图，可带 tag 和点击事件
 */
public class SubActionButton extends FrameLayout {

    /**
     * Either argument may be null: a null background keeps the FrameLayout default, and a null
     * content view leaves the button empty. setClickable(true) makes the button take touches even
     * when no listener is attached.
     */
    public SubActionButton(Context context, Drawable backgroundDrawable, View contentView) {
        super(context);
        if (backgroundDrawable != null) {
            setBackgroundDrawable(backgroundDrawable);
        }
        if (contentView != null) {
            setContentView(contentView);
        }
        setClickable(true);
    }

    /**
     * Expects a non-null view. Earlier content is removed first, so the button holds at most one
     * child. The view is detached from its current parent because Android refuses to add a view
     * that already has one.
     */
    public void setContentView(View contentView) {
        removeAllViews();
        if (contentView.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) contentView.getParent()).removeView(contentView);
        }
        addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public static class Builder {
        private final Context context;
        private Drawable backgroundDrawable;
        private View contentView;
        private Object tag;
        private View.OnClickListener onClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setBackgroundDrawable(Drawable backgroundDrawable) {
            this.backgroundDrawable = backgroundDrawable;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        /**
         * The int is boxed into the tag field, which build() applies only when this was called.
         */
        public Builder setTag(int tag) {
            this.tag = tag;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public SubActionButton build() {
            SubActionButton button = new SubActionButton(context, backgroundDrawable, contentView);
            if (tag != null) {
                button.setTag(tag);
            }
            if (onClickListener != null) {
                button.setOnClickListener(onClickListener);
            }
            return button;
        }
    }
}
