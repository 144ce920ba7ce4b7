/*
 * A ScrollView used as a picker in two modes. In single mode refreshViews pads the items with
 * offset blank rows above and enough below to fill displayRows, so scrolling to index * itemHeight
 * puts that item in the row at offset, marked by lines from dispatchDraw. After a touch,
 * scrollerTask polls every 50 ms until scrolling stops, then snaps to the nearest row and notifies
 * the listener. In multi mode no padding is added and taps toggle texts in selectStrs, shown with
 * check-box icons. refreshColors repaints after each change, and onLayout applies a pending scroll
 * to the selection.
 */
package com.valnetec.android.sco.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件
 * 单选：选中行固定在顶部第 offset 行之后，滚动或点击某行即选中该行；
 * 多选：普通列表，点击某行在选中/未选中之间切换，结果由 getSelectStrs 取得。
 * 选中下标 getSeletedIndex 是 setItems 所给列表中的下标。
 */
public class WheelView extends ScrollView {

    /**
     * 弹框确定按钮回调：单选时 selectedIndex/selectValue 有值，多选时 selectIndexs/selectValues 有值
     */
    public interface OnWheelViewOkClickListener {
        void onClick(View view, int selectedIndex, String selectValue, List<Integer> selectIndexs, List<String> selectValues);
    }

    /**
     * 滚动或点击停在某一项时回调
     */
    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int ITEM_HEIGHT_DP = 40;
    private static final int NORMAL_TEXT_COLOR = 0xFFBBBBBB;
    private static final int MULTI_TEXT_COLOR = 0xFF333333;

    private LinearLayout views;
    private final List<String> items = new ArrayList<>();
    /**
     * Selected texts in multi mode, matched by string, so equal item texts are checked together.
     */
    private final List<String> selectStrs = new ArrayList<>();
    /**
     * Number of blank rows above the first item in single mode; the selected item shows in the row
     * just below them.
     */
    private int offset = 1;
    private int displayItemCount = 3;
    private int selectedIndex = 0;
    private boolean isMultiple = false;
    private int selectTextColor = 0xFF0288CE;
    private int itemHeight;
    /**
     * Set when rows or selection change so the next onLayout scrolls to the selection once the
     * content height is known; ScrollView clamps an earlier scrollTo to the old content.
     */
    private boolean scrollToSelection = true;
    /**
     * True from a finger press until the scroll settles; while set, the highlight follows the
     * scroll position instead of selectedIndex.
     */
    private boolean tracking = false;
    /**
     * Scroll position at the previous poll; an equal value 50 ms later counts as stopped.
     */
    private int lastScrollY = -1;
    private Paint linePaint;
    private OnWheelViewListener onWheelViewListener;

    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            if (y != lastScrollY) {
                // 仍在惯性滚动
                lastScrollY = y;
                postDelayed(this, 50);
                return;
            }
            tracking = false;
            // Rounds to the nearest row; e.g. with 80px rows a stop at 130px gives round(1.625) =
            // 2.
            int index = Math.round((float) y / itemHeight);
            select(index, true);
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        itemHeight = dp(ITEM_HEIGHT_DP);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        linePaint = new Paint();
        linePaint.setStrokeWidth(dp(1));
        linePaint.setColor(selectTextColor);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Keeps an earlier selection inside the new list; an empty list gives 0.
        selectedIndex = clamp(selectedIndex);
        refreshViews();
    }

    public List<String> getItems() {
        return new ArrayList<>(items);
    }

    public void setOffset(int offset) {
        this.offset = Math.max(0, offset);
        refreshViews();
    }

    public void setDisplayItemCount(int displayItemCount) {
        this.displayItemCount = displayItemCount;
        refreshViews();
    }

    public void setIsMultiple(boolean isMultiple) {
        this.isMultiple = isMultiple;
        refreshViews();
    }

    public void setSelectTextColor(int color) {
        this.selectTextColor = color;
        linePaint.setColor(color);
        refreshColors();
        invalidate();
    }

    public void setSelectStrs(List<String> strs) {
        selectStrs.clear();
        if (strs != null) {
            selectStrs.addAll(strs);
        }
        refreshColors();
    }

    public List<String> getSelectStrs() {
        return new ArrayList<>(selectStrs);
    }

    /**
     * 设置选中项（列表中的下标），在 setItems 之前调用也有效
     */
    public void setSeletion(int position) {
        selectedIndex = position < 0 ? 0 : position;
        // With no items yet the raw position is kept, and setItems clamps it later.
        selectedIndex = items.isEmpty() ? selectedIndex : clamp(selectedIndex);
        scrollToSelection = true;
        // This scroll may be clamped before the rows are laid out, so scrollToSelection repeats it
        // in onLayout.
        scrollTo(0, rowTop(selectedIndex));
        requestLayout();
        refreshColors();
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public String getSeletedItem() {
        // selectedIndex never goes below 0, so only the upper bound needs checking; an empty list
        // gives null.
        return selectedIndex < items.size() ? items.get(selectedIndex) : null;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.onWheelViewListener = listener;
    }

    private int clamp(int index) {
        if (items.isEmpty()) {
            return 0;
        }
        return Math.max(0, Math.min(index, items.size() - 1));
    }

    private int rowTop(int index) {
        // Because offset blank rows precede the items, scrolling by index rows shows item index in
        // the row at offset; e.g. offset 1 and index 3 scroll 3 rows.
        return isMultiple ? 0 : index * itemHeight;
    }

    /** 可见行数：单选时至少容纳上方 offset 行和选中行 */
    private int displayRows() {
        if (isMultiple) {
            return Math.max(1, displayItemCount);
        }
        // E.g. displayItemCount 3 with offset 2 gives 3 rows, while offset 4 raises it to 5.
        return Math.max(displayItemCount, offset + 1);
    }

    private void refreshViews() {
        views.removeAllViews();
        int top = isMultiple ? 0 : offset;
        // Blank rows below let the last item scroll up into the offset row; e.g. 5 rows with
        // offset 2 add 2 below, making the maximum scroll (count - 1) rows.
        int bottom = isMultiple ? 0 : displayRows() - offset - 1;
        for (int i = 0; i < top; i++) {
            views.addView(createRow(""));
        }
        for (int i = 0; i < items.size(); i++) {
            TextView row = createRow(items.get(i));
            final int index = i;
            // Each row keeps its list index, not its child index, because the blank rows shift
            // child positions.
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowClick(index);
                }
            });
            views.addView(row);
        }
        for (int i = 0; i < bottom; i++) {
            views.addView(createRow(""));
        }
        scrollToSelection = true;
        refreshColors();
        requestLayout();
        invalidate();
    }

    private TextView createRow(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(isMultiple ? Gravity.CENTER_VERTICAL | Gravity.LEFT : Gravity.CENTER);
        int padding = dp(12);
        tv.setPadding(padding, 0, padding, 0);
        tv.setText(text);
        return tv;
    }

    private void onRowClick(int index) {
        if (isMultiple) {
            String item = items.get(index);
            if (selectStrs.contains(item)) {
                selectStrs.remove(item);
            } else {
                selectStrs.add(item);
            }
            // Recorded for getSeletedIndex only; multi-mode highlighting ignores it.
            selectedIndex = index;
            refreshColors();
        } else {
            // 点击优先于松手后的滚动停止判断
            removeCallbacks(scrollerTask);
            // Clearing tracking lets refreshColors highlight the clicked index rather than the
            // scroll position.
            tracking = false;
            select(index, true);
        }
    }

    private void select(int index, boolean notify) {
        if (items.isEmpty()) {
            return;
        }
        index = clamp(index);
        selectedIndex = index;
        // smoothScrollTo moves the chosen item into the offset row; no scroll is started when it
        // is already there.
        if (!isMultiple && getScrollY() != rowTop(index)) {
            smoothScrollTo(0, rowTop(index));
        }
        refreshColors();
        // The listener fires on every notifying call, even when the index is unchanged.
        if (notify && onWheelViewListener != null) {
            onWheelViewListener.onSelected(index, items.get(index));
        }
    }

    private void refreshColors() {
        int top = isMultiple ? 0 : offset;
        // 手指拖动或惯性滚动时高亮跟随位置，其余时候高亮选中项
        int current = tracking && itemHeight > 0 ? Math.round((float) getScrollY() / itemHeight) : selectedIndex;
        for (int i = 0; i < items.size(); i++) {
            // Item i sits after the top blank rows, so its child index is top + i; a missing child
            // fails the instanceof check and is skipped.
            View child = views.getChildAt(top + i);
            if (!(child instanceof TextView)) {
                continue;
            }
            TextView tv = (TextView) child;
            if (isMultiple) {
                boolean checked = selectStrs.contains(items.get(i));
                IconicsDrawable icon = new IconicsDrawable(getContext(), checked
                        ? GoogleMaterial.Icon.gmd_check_box : GoogleMaterial.Icon.gmd_check_box_outline_blank)
                        .sizeDp(20).color(checked ? selectTextColor : NORMAL_TEXT_COLOR);
                tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                tv.setCompoundDrawablePadding(dp(8));
                tv.setTextColor(checked ? selectTextColor : MULTI_TEXT_COLOR);
            } else {
                tv.setCompoundDrawables(null, null, null, null);
                tv.setTextColor(i == current ? selectTextColor : NORMAL_TEXT_COLOR);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to displayRows rows whatever the parent offers; e.g. 3 rows of 80px
        // give exactly 240px.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(displayRows() * itemHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Cleared at once so later layouts do not snap the user's scroll back.
        if (scrollToSelection) {
            scrollToSelection = false;
            scrollTo(0, rowTop(selectedIndex));
            refreshColors();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Repaints the highlight as the position moves only while a touch or its settling is in
        // progress.
        if (!isMultiple && tracking) {
            refreshColors();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ScrollView handles the event first; the bookkeeping below runs after it.
        boolean result = super.dispatchTouchEvent(ev);
        if (!isMultiple && ev.getAction() == MotionEvent.ACTION_DOWN) {
            tracking = true;
            removeCallbacks(scrollerTask);
        } else if (!isMultiple && (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            // Seeds the poll with the release position; if a fling moves the view within 50 ms the
            // task keeps waiting.
            lastScrollY = getScrollY();
            // Removing before posting keeps at most one pending poll.
            removeCallbacks(scrollerTask);
            postDelayed(scrollerTask, 50);
        }
        return result;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!isMultiple && itemHeight > 0) {
            // 选中行上下两条线
            float y1 = getScrollY() + offset * itemHeight;
            float y2 = y1 + itemHeight;
            // The lines span the middle three quarters of the width.
            float margin = getWidth() / 8f;
            canvas.drawLine(margin, y1, getWidth() - margin, y1, linePaint);
            canvas.drawLine(margin, y2, getWidth() - margin, y2, linePaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending poll so it cannot run after the view is detached.
        removeCallbacks(scrollerTask);
        super.onDetachedFromWindow();
    }
}
