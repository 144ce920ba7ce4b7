// Stand-in for MPAndroidChart 2.2.x Chart: a view that keeps the data, settings and selection it is
// given. No rendering engine: onDraw only draws the no-data text. A tap is not turned into a
// selection; call highlightValue(Highlight, true) to select an entry as a tap would.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends ViewGroup {

    /** The paint of the no-data text. */
    public static final int PAINT_INFO = 7;
    /** The paint of the description text. */
    public static final int PAINT_DESCRIPTION = 11;

    protected T mData;
    private String mDescription = "Description";
    private String mNoDataText = "No chart data available.";
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private OnChartValueSelectedListener mSelectionListener;
    private Highlight[] mIndicesToHighlight;
    private Paint mInfoPaint;
    private Paint mDescPaint;
    private int mAnimationDurationX;
    private int mAnimationDurationY;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
        mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDescPaint.setColor(Color.BLACK);
        mDescPaint.setTextAlign(Paint.Align.RIGHT);
        mDescPaint.setTextSize(Utils.convertDpToPixel(9f));
    }

    public void setData(T data) {
        // A null argument clears the chart here. MPAndroidChart instead logs an error and returns,
        // keeping the data it had.
        mData = data;
        mIndicesToHighlight = null;
        if (data != null) {
            notifyDataSetChanged();
        }
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    public boolean isEmpty() {
        return mData == null || mData.getYValCount() <= 0;
    }

    /** Brings the axes up to date with the data. */
    public void notifyDataSetChanged() {
        mXAxis.setValues(mData == null ? null : mData.getXVals());
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String desc) {
        mDescription = desc == null ? "" : desc;
        invalidate();
    }

    public String getNoDataText() {
        return mNoDataText;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
        invalidate();
    }

    public Paint getPaint(int which) {
        switch (which) {
            case PAINT_INFO:
                return mInfoPaint;
            case PAINT_DESCRIPTION:
                return mDescPaint;
            default:
                return null;
        }
    }

    public void setPaint(Paint p, int which) {
        switch (which) {
            case PAINT_INFO:
                mInfoPaint = p;
                break;
            case PAINT_DESCRIPTION:
                mDescPaint = p;
                break;
            default:
                break;
        }
    }

    /** Two decimals for data within 2, one within 10, none above. */
    public ValueFormatter getDefaultValueFormatter() {
        float range = 0f;
        if (mData != null && mData.getYValCount() > 0) {
            range = Math.max(Math.abs(mData.getYMin()), Math.abs(mData.getYMax()));
        }
        return new DefaultValueFormatter(range < 2f ? 2 : range < 10f ? 1 : 0);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public OnChartValueSelectedListener getOnChartValueSelectedListener() {
        return mSelectionListener;
    }

    public void animateX(int durationMillis) {
        // This only records the duration and redraws. MPAndroidChart runs an animator that eases
        // the chart in over that time, and animateY does the same for the y direction.
        mAnimationDurationX = durationMillis;
        invalidate();
    }

    public void animateY(int durationMillis) {
        mAnimationDurationY = durationMillis;
        invalidate();
    }

    public int getAnimationDurationX() {
        return mAnimationDurationX;
    }

    public int getAnimationDurationY() {
        return mAnimationDurationY;
    }

    /** Selects without telling the listener. */
    public void highlightValue(int xIndex, int dataSetIndex) {
        highlightValue(new Highlight(xIndex, dataSetIndex), false);
    }

    /**
     * Selects the entry the highlight names. With callListener the listener gets onValueSelected,
     * or onNothingSelected when h is null or names no entry of the data.
     */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = (h == null || mData == null) ? null : mData.getEntryForHighlight(h);
        if (e == null) {
            mIndicesToHighlight = null;
            if (callListener && mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
        } else {
            mIndicesToHighlight = new Highlight[]{h};
            if (callListener && mSelectionListener != null) {
                mSelectionListener.onValueSelected(e, h.getDataSetIndex(), h);
            }
        }
        invalidate();
    }

    public Highlight[] getHighlighted() {
        return mIndicesToHighlight;
    }

    public boolean valuesToHighlight() {
        return mIndicesToHighlight != null && mIndicesToHighlight.length > 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(l, t, r, b);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isEmpty() && !TextUtils.isEmpty(mNoDataText)) {
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
        }
    }
}
