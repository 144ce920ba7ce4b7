/*
 * Adds two pull controls to a ListView: a header whose height grows when the user drags down at
 * the top, and a footer whose bottom padding grows when the user drags up at the bottom.
 * onTouchEvent tracks the raw Y change between moves and divides it by OFFSET_RADIO. On release it
 * starts a refresh or a load if the pull passed mHeaderHeight or mPullLoadDelta. startRefresh and
 * startLoadMore set busy flags, show the loading state and call the listener, and these flags
 * block further starts until stopRefresh or stopLoadMore clears them. The header is added at
 * construction, but the footer is added on the first setAdapter call. A tap on the footer content
 * also loads more.
 */
package com.valnetec.android.sco.utils.widgets.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 支持下拉刷新、上拉（或点击底部）加载更多的 ListView。
 * 刷新/加载开始时回调 IXListViewListener，数据处理完后由调用方 stopRefresh/stopLoadMore 复位。
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger movement is divided by this, so a 90-pixel drag changes the header height or footer
     * padding by 50 pixels.
     */
    private static final float OFFSET_RADIO = 1.8f;
    /**
     * Shared by header and footer: NORMAL is idle, READY means the pull has passed its threshold,
     * LOADING means busy.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    private IXListViewListener mListViewListener;
    /**
     * -1 means no move is being tracked; it is reset after every up or cancel.
     */
    private float mLastY = -1;

    private LinearLayout mHeaderView;
    private TextView mHeaderHint;
    private ProgressBar mHeaderProgress;
    /**
     * Header height a pull must exceed to trigger a refresh, and the height the header is held at
     * while refreshing.
     */
    private int mHeaderHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private LinearLayout mFooterView;
    private LinearLayout mFooterContent;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;
    /**
     * Footer bottom padding a pull must exceed to trigger loading more.
     */
    private int mPullLoadDelta;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    /**
     * Set once the footer is added, so later setAdapter calls don't add it again.
     */
    private boolean mIsFooterReady = false;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mHeaderHeight = dp(60);
        mPullLoadDelta = dp(50);

        mHeaderView = new LinearLayout(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context);
        mHeaderProgress.setLayoutParams(new LinearLayout.LayoutParams(dp(24), dp(24)));
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderHint = new TextView(context);
        mHeaderHint.setPadding(dp(8), 0, 0, 0);
        mHeaderView.addView(mHeaderProgress);
        mHeaderView.addView(mHeaderHint);
        // The header starts at height 0, so it is part of the list but takes no space.
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        setHeaderState(STATE_NORMAL);
        // Added as a non-selectable item with no data.
        addHeaderView(mHeaderView, null, false);

        mFooterView = new LinearLayout(context);
        mFooterContent = new LinearLayout(context);
        mFooterContent.setGravity(Gravity.CENTER);
        mFooterContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));
        mFooterProgress = new ProgressBar(context);
        mFooterProgress.setLayoutParams(new LinearLayout.LayoutParams(dp(24), dp(24)));
        mFooterProgress.setVisibility(View.GONE);
        mFooterHint = new TextView(context);
        mFooterHint.setPadding(dp(8), 0, 0, 0);
        mFooterContent.addView(mFooterProgress);
        mFooterContent.addView(mFooterHint);
        mFooterView.addView(mFooterContent);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setFooterState(STATE_NORMAL);
        // Footer content stays hidden until setPullLoadEnable(true).
        mFooterContent.setVisibility(View.GONE);
    }

    private int dp(float value) {
        // Converts dp to whole pixels by truncation; at density 1.5, dp(60) is 90.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部视图只加一次，且要在 setAdapter 之前
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            // Collapses any header that is partly pulled when pull-to-refresh is turned off.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mFooterContent.setVisibility(View.GONE);
        } else {
            // Turning loading back on clears a pending busy flag so the footer can trigger again.
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
            mFooterContent.setVisibility(View.VISIBLE);
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            // The header collapses only after the caller reports the refresh done.
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    public boolean isRefreshing() {
        return mPullRefreshing;
    }

    public boolean isLoadingMore() {
        return mPullLoading;
    }

    private void startRefresh() {
        // Ignored while disabled or already refreshing, so the listener gets one onRefresh per
        // refresh cycle.
        if (!mEnablePullRefresh || mPullRefreshing) {
            return;
        }
        mPullRefreshing = true;
        setHeaderState(STATE_LOADING);
        // Holds the header open at its threshold height while loading.
        setHeaderHeight(mHeaderHeight);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void setHeaderState(int state) {
        mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_READY:
                mHeaderHint.setText("松开刷新数据");
                break;
            case STATE_LOADING:
                mHeaderHint.setText("正在加载...");
                break;
            default:
                mHeaderHint.setText("下拉刷新");
                break;
        }
    }

    private void setFooterState(int state) {
        mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_READY:
                mFooterHint.setText("松开载入更多");
                break;
            case STATE_LOADING:
                mFooterHint.setText("正在加载...");
                break;
            default:
                mFooterHint.setText("查看更多");
                break;
        }
    }

    private int getHeaderHeight() {
        return mHeaderView.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
        lp.height = Math.max(0, height);
        mHeaderView.setLayoutParams(lp);
    }

    private int getFooterPull() {
        return mFooterContent.getPaddingBottom();
    }

    private void setFooterPull(int pull) {
        mFooterContent.setPadding(0, 0, 0, Math.max(0, pull));
    }

    private boolean atBottom() {
        // Positions include the header and footer, so this is true once the last row, normally the
        // footer, is visible.
        return getLastVisiblePosition() >= getCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no DOWN was seen, start tracking from this event so its first delta is 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header is pulled only at the top, and only while it is already open or the
                // finger moves down. Once it is open, an upward move shrinks it again.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
                    // READY appears only once the header is taller than mHeaderHeight, signalling
                    // that a release will refresh.
                    setHeaderState(getHeaderHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
                    // Keeps the list at the top while the header changes height.
                    setSelection(0);
                } else if (mEnablePullLoad && !mPullLoading && atBottom()
                        && (getFooterPull() > 0 || deltaY < 0)) {
                    // deltaY is negative when dragging up, so subtracting it grows the padding.
                    setFooterPull((int) (getFooterPull() - deltaY / OFFSET_RADIO));
                    setFooterState(getFooterPull() > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
                }
                break;
            default:
                // Every other action, such as up or cancel, ends the drag here.
                mLastY = -1;
                if (mEnablePullRefresh && getHeaderHeight() > 0 && !mPullRefreshing) {
                    // A pull past the threshold refreshes; a shorter one just collapses the
                    // header.
                    if (getHeaderHeight() > mHeaderHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (getFooterPull() > 0) {
                    // Readiness is read before the padding is reset, because setFooterPull(0)
                    // changes the value it is measured from.
                    boolean ready = getFooterPull() > mPullLoadDelta;
                    setFooterPull(0);
                    if (ready) {
                        startLoadMore();
                    }
                }
                break;
        }
        // Always passes the event on to ListView so that normal scrolling and item clicks keep
        // working.
        return super.onTouchEvent(ev);
    }
}
