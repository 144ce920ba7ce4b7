/*
 * Shows a one-row strip of clickable text tabs inside a horizontal scroll view inflated from a
 * layout, plus a fixed "more" button. The strip stays hidden until the first tab is added, and
 * clear hides it again. Tabs are appended to the same LinearLayout. addRelativeTab adds a pair of
 * labels with a divider between them and records the second label's index so its text can be
 * changed later. Clicking "more" starts a Scroller animation, and computeScroll applies its
 * positions frame by frame to the inner scroll view.
 */
package com.valnetec.android.sco.utils.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.valnetec.android.sco.R;

public class TabScrollView extends FrameLayout implements View.OnClickListener {
  private LinearLayout linearLayout;
  private TextView moreTextView;
  private HorizontalScrollView horizontalScrollView;
  private final String TAG = "TabScrollView";
  private Scroller scroller;
  private Context mContext;
  /**
   * Child index of the second label of the relative pair. -1 means no pair has been added;
   * addRelativeTab sets it and clear resets it.
   */
  private int relativeTabPosition = -1;

  public TabScrollView(@NonNull Context context) {
    this(context, null);
  }

  public TabScrollView(@NonNull Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    init();
  }

  /** 初始化View */
  private void init() {
    // The layout is inflated without a parent and attached through super.addView, because this
    // class's own single-argument addView throws.
    View v = LayoutInflater.from(mContext).inflate(R.layout.tab_scroll_view, null);
    linearLayout = v.findViewById(R.id.linear_layout);
    moreTextView = v.findViewById(R.id.more_button);
    initMoreTextView();
    horizontalScrollView = v.findViewById(R.id.horizontal_scoll_view);
    super.addView(v);
    scroller = new Scroller(mContext);
    // Starts hidden; addTab or addRelativeTab makes it visible.
    setVisibility(GONE);
  }

  /** 初始化更多TextView */
  private void initMoreTextView() {
    moreTextView.setTextSize(12);
    moreTextView.setTextColor(Color.BLACK);
    Drawable moreDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_gengduo);
    moreTextView.setCompoundDrawablesWithIntrinsicBounds(moreDrawable, null, null, null);
    moreTextView.setText(mContext.getString(R.string.more));
    moreTextView.setOnClickListener(this);
  }

  @Override
  public void addView(View child) {
    // Tabs must go through addTab or addRelativeTab; the single-argument addView is blocked with
    // an exception.
    throw new IllegalStateException("没有实现");
  }

  /**
   * 添加Tab
   */
  public void addTab(String TextViewName, Drawable left, OnClickListener onClickListener) {
    if (getVisibility() != VISIBLE) {
      setVisibility(VISIBLE);
    }
    addTextView(getTextView(TextViewName, left, onClickListener));
    // The drawable's callback is pointed at this view after the tab is added, so the drawable
    // reports redraws to this view.
    left.setCallback(this);
  }

  /**
   * 添加TextView
   *
   * @param textView 要添加的 Textview
   */
  private void addTextView(TextView textView) {
    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    // Margins are in pixels: 15 on each side separates neighbouring tabs.
    layoutParams.setMargins(15, 0, 15, 0);
    /** 设置当前textview的位置 */
    linearLayout.addView(textView, layoutParams);
    invalidate();
  }

  /**
   * 获取TextView
   *
   * @param TextViewName TextView 名称
   * @param left TextView 左边drawable
   * @param onClickListener OnClickListener
   * @return TextView
   */
  @NonNull
  private TextView getTextView(
      String TextViewName, Drawable left, OnClickListener onClickListener) {
    TextView textView = new TextView(mContext);
    textView.setBackgroundColor(Color.TRANSPARENT);
    textView.setText(TextViewName);
    textView.setTextSize(12);
    textView.setPadding(5, 5, 5, 5);
    textView.setGravity(Gravity.CENTER_VERTICAL);
    textView.setTextColor(Color.BLACK);
    // With no drawable the label shows text only.
    if (left != null) textView.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
    textView.setOnClickListener(onClickListener);
    return textView;
  }

  public void addRelativeTab(
      String firstTextViewName,
      int firstImageViewId,
      OnClickListener firstlistener,
      String secondTextViewName,
      OnClickListener secondListener) {
    // Only one relative pair is allowed until clear resets the index to -1.
    if (relativeTabPosition != -1) {
      throw new IllegalStateException("method addRelativeTab should be called only once");
    }
    setVisibility(VISIBLE);
    TextView textView =
        getTextView(firstTextViewName, ContextCompat.getDrawable(mContext, firstImageViewId), firstlistener);
    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    // The first label gets only a left margin and the second only a right margin, so the divider
    // sits flush between them and the pair reads as one group.
    layoutParams.setMargins(15, 0, 0, 0);
    /** 设置当前textview位置 */
    linearLayout.addView(textView, layoutParams);
    addDivider();

    TextView secondTextView = getTextView(secondTextViewName, null, secondListener);
    secondTextView.setTextColor(Color.RED);
    LinearLayout.LayoutParams secondTextViewParam =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    secondTextViewParam.setMargins(0, 0, 15, 0);
    linearLayout.addView(secondTextView, secondTextViewParam);
    // For example, with two tabs already present the first label lands at index 2, the divider at
    // 3 and the second label at 4. The child count is then 5, giving index 4. Later tabs are
    // appended after it, so the index stays valid.
    relativeTabPosition = linearLayout.getChildCount() - 1;
  }

  /** 添加分割线 */
  private void addDivider() {
    View v = new View(mContext);
    v.setBackgroundColor(Color.GRAY);
    linearLayout.addView(v, new ViewGroup.LayoutParams(3, 30));
  }

  public void setRelativeTabName(String TextViewName){
    // Requires a prior addRelativeTab; the stored index must point at the second label.
    TextView v = (TextView) linearLayout.getChildAt(relativeTabPosition);
    v.setText(TextViewName);
  }

  /**
   * 添加Tab(IntId)
   *
   * @param TextViewName TextView 名称
   * @param resId 左边Drawable
   * @param onClickListener onClickListener
   */
  public void addTab(String TextViewName, int resId, OnClickListener onClickListener) {
    // Resolves the resource id to a drawable and delegates to the Drawable overload.
    addTab(TextViewName, ContextCompat.getDrawable(mContext, resId), onClickListener);
  }

  /** 清空数据 */
  public void clear() {
    // Removing all children and resetting the index lets addRelativeTab be called again.
    linearLayout.removeAllViews();
    setVisibility(GONE);
    relativeTabPosition = -1;
  }

  /** 点击更多 */
  @Override
  public void onClick(View v) {
    // Scrolls from the current offset by the view width minus 50 pixels over 1000 ms. For example,
    // at width 600 and scrollX 0 the target is 550. Scroller only computes positions;
    // computeScroll applies them.
    scroller.startScroll(
        horizontalScrollView.getScrollX(), 0, horizontalScrollView.getWidth() - 50, 0, 1000);
    Log.v(TAG, "width is " + horizontalScrollView.getWidth());
    invalidate();
  }

  @Override
  public void computeScroll() {
    // While the animation runs, each frame moves the inner scroll view to the current x and posts
    // another invalidate. Frames stop once computeScrollOffset returns false.
    if (scroller.computeScrollOffset()) {
      Log.v(TAG, "x is " + scroller.getCurrX());
      horizontalScrollView.scrollTo(scroller.getCurrX(), 0);
      postInvalidate();
    }
    super.computeScroll();
  }
}
