/*
 * Horizontal scroll view for table rows that reports its scrolling to AssessmentScFragment so all
 * rows move together. A touch marks it as the driving view. Only that view forwards scroll
 * changes, so views moved by the sync do not forward again.
 */
package com.valnetec.android.sco.manage.statistics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.valnetec.android.sco.manage.chart.StatisticalDataActivity;

public class CHTableScrollView extends HorizontalScrollView {
	
	StatisticalDataActivity activity;
	/**
	 * Each constructor casts the context to StatisticalDataActivity, so the view must be created
	 * inside that activity or a ClassCastException is thrown.
	 */
	public CHTableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		activity = (StatisticalDataActivity) context;
	}

	public CHTableScrollView(Context context, AttributeSet attrs) {
		super(context,attrs);
		
		activity = (StatisticalDataActivity) context;
	}

	public CHTableScrollView(Context context) {
		super(context);
		
		activity = (StatisticalDataActivity) context;
	}

	@Override
    public boolean onTouchEvent(MotionEvent ev) {
		// 记录当前被触摸的视图，用于同步其他视图的滑动
		AssessmentScFragment.mTouchView = this;
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		
        // When this is the driving view, super.onScrollChanged is skipped and the fragment syncs
        // the others.
        if (AssessmentScFragment.mTouchView == this) {
        	AssessmentScFragment.onScrollChanged(l, t, oldl, oldt);
        }else {
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }

}
