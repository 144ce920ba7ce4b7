/*
 * Shows every adapter item in one horizontal row and scrolls it by moving this view's own scroll
 * offset instead of recycling views. fillViews creates a view per position whenever the adapter is
 * set or reports a change. onMeasure sums their widths into mContentWidth, which bounds every
 * scroll through the scrollTo override, and onLayout places them side by side. All touches go to a
 * GestureDetector: drags scroll directly, flings run a Scroller stepped by a posted Runnable, and
 * single taps are hit-tested against the children to fire the item click.
 */
package com.valnetec.android.sco.utils.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表：按适配器顺序从左到右排列所有项，可左右拖动，点击某项回调 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    /**
     * Sum of the children's measured widths from the last measure pass; until then it is 0, which
     * keeps the maximum scroll at 0.
     */
    private int mContentWidth;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    private final Runnable mFlingTask = new Runnable() {
        @Override
        public void run() {
            // Advances the fling one step per post and stops reposting once the Scroller is
            // finished; scrollTo clamps each step.
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                post(this);
            }
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling so a new touch holds the list still; returning true lets
                // the detector receive the rest of the gesture.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the old position minus the new one, so a finger moving left gives a
                // positive value and raises the scroll offset.
                scrollTo(getScrollX() + (int) distanceX, 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a rightward fling must lower the scroll offset; the
                // bounds keep the fling within 0..maxScrollX.
                mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScrollX(), 0, 0);
                post(mFlingTask);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Children are laid out in content coordinates, so the tap is shifted by the
                // scroll offset; e.g. a tap at x 50 with scroll 200 tests content x 250.
                int x = (int) e.getX() + getScrollX();
                int y = (int) e.getY();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                        // The child index serves as the adapter position, which matches because
                        // fillViews adds one child per position in order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaching the observer from the old adapter stops its changes from refilling this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // Returns to the start before the new items are added.
        scrollTo(0, 0);
        fillViews();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            scrollTo(getChildAt(position).getLeft(), 0);
        }
    }

    private void fillViews() {
        // Each refresh discards all children and asks the adapter for new views with no
        // convertView, so the cost grows with the item count.
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // Passing true skips a layout request per child; the single requestLayout below
                // covers them all.
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int total = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // A fixed width is used exactly; any other width lets the child take its natural
            // width.
            int childWidthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec;
            if (lp.height >= 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, heightSize), MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, heightSize), MeasureSpec.AT_MOST);
            }
            child.measure(childWidthSpec, childHeightSpec);
            total += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        mContentWidth = total;
        int width = resolveSize(Math.max(total + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()),
                widthMeasureSpec);
        int height = resolveSize(Math.max(maxHeight + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Re-applies the clamp after layout, since shorter content or a wider view may have
        // lowered the maximum scroll.
        scrollTo(getScrollX(), 0);
    }

    private int maxScrollX() {
        // E.g. content 900 with no padding in a 400-wide view gives a maximum of 500; content
        // narrower than the view gives 0.
        return Math.max(0, mContentWidth + getPaddingLeft() + getPaddingRight() - getWidth());
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.max(0, Math.min(x, maxScrollX())), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 触摸全部由本控件处理：拖动滚动，轻点回调点击项
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGesture.onTouchEvent(event);
    }
}
