/*
 * Shows a two-level drill-down of tree counts as horizontal bar charts: the left chart lists the
 * first-level groups, and tapping a bar slides in the right chart with that group's children.
 * Network loading and data shaping are handed to OldTreeViewPresenter; the first level is drawn
 * when onNetComplete fires, and the second level is built on selection. The static chart, text and
 * isfirst fields are shared with the presenter, which reads the flag to decide which totals to
 * update and resizes the charts through them. A back button or a rightward fling animates back to
 * the first level.
 */
package com.valnetec.android.sco.manage.chart;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.utils.DoubleClickUtils;
import com.valnetec.android.sco.utils.icons.CableMaterial;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.mikepenz.iconics.IconicsDrawable;

public class OldTreeViewFragment extends Fragment implements
	OldTreeViewPresenter.View, OnChartValueSelectedListener, MyFrameLayouts.OnFling{
	public static final String TAG ="OldTreeViewFragment" ;
	private MyFrameLayouts frameLayout;
	private OldTreeViewPresenter presenter;
	/**
	 * Static so the presenter can resize the charts and write the summary text directly;
	 * onCreateView reassigns them each time the view is inflated.
	 */
	public static HorizontalBarChart leftBarChart;
	public static HorizontalBarChart rightBarChart;
	/**
	 * True while the second level is shown; the presenter's getBarData reads it to decide whether
	 * to add into the left or the right totals.
	 */
	public static boolean isfirst=false;
	public static TextView totalText, title;
	public Button returns;
	Dialog progressDialog;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = new OldTreeViewPresenter();
		// The view is attached and the presenter registered with EventBus before the request goes
		// out, so the result can reach onNetComplete or showToast.
		presenter.setView(this);
		presenter.onCreate();
		presenter.sendGetOldTreeDataNetRequest(getActivity());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_old_tree, container, false);
		frameLayout = (MyFrameLayouts) result.findViewById(R.id.frame_layout);
		leftBarChart = (HorizontalBarChart) result.findViewById(R.id.left_pie_chart);
		rightBarChart = (HorizontalBarChart) result.findViewById(R.id.right_pie_chart);
		returns = (Button) result.findViewById(R.id.chart_return);
		returns.setBackgroundDrawable(new IconicsDrawable(getActivity()).icon(
				CableMaterial.Icon.icon_fanhui).colorRes(R.color.common_button_color).sizeDp(5));
		totalText = (TextView) result.findViewById(R.id.tree_total);
		title = (TextView) result.findViewById(R.id.title);
		// The summary and title stay hidden until the presenter builds bar data and makes them
		// visible.
		totalText.setVisibility(View.GONE);
		title.setVisibility(View.GONE);
		// Each newly inflated view starts at the first level.
		isfirst = false;
		// Only the left chart listens for taps, so selecting a bar in the right chart does not
		// drill further.
		leftBarChart.setOnChartValueSelectedListener(this);
		initBarChart(leftBarChart);
		initBarChart(rightBarChart);
		frameLayout.setOnFlingListener(this);
		returns.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackLastLevel();
				Log.v(TAG, "=====returns===");
			}
		});

		return result;
	}

	/**
	 * Applies one look to both charts: values drawn at the bar ends, no description, no gridlines,
	 * no axis lines or value-axis labels, no legend and no double-tap zoom.
	 */
	private void initBarChart(HorizontalBarChart barChart) {
		barChart.setDrawValueAboveBar(true);

		barChart.setDescription("");

		barChart.setDrawBarShadow(false);
		barChart.setNoDataText("");

		XAxis xAxis = barChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setSpaceBetweenLabels(2);

		YAxis leftAxis = barChart.getAxisLeft();
		leftAxis.setLabelCount(8, false);
		leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		leftAxis.setSpaceTop(15f);
		barChart.getXAxis().setDrawAxisLine(false);
		barChart.getAxisRight().setEnabled(false);
		barChart.getAxisLeft().setEnabled(false);
		barChart.setDoubleTapToZoomEnabled(false);

		YAxis rightAxis = barChart.getAxisRight();
		rightAxis.setDrawGridLines(false);
		rightAxis.setLabelCount(8, false);
		rightAxis.setSpaceTop(15f);

		Legend l = barChart.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		l.setForm(Legend.LegendForm.SQUARE);
		l.setFormSize(9f);
		l.setTextSize(11f);
		l.setXEntrySpace(4f);
		l.setEnabled(false);
	}

	/**
	 * Keeps exactly one chart shown: passing GONE hides the left chart and shows the right one,
	 * and any other value shows the left and hides the right.
	 */
	private void setFirstBarCharVisibility(int visibility) {
		if (visibility == View.GONE) {
			rightBarChart.setVisibility(View.VISIBLE);
		} else {
			rightBarChart.setVisibility(View.GONE);
		}
		leftBarChart.setVisibility(visibility);
	}

	@Override
	public void onDestroy() {
		// The dialog is closed and the presenter unregistered from EventBus so no later result
		// calls back into this destroyed fragment.
		presenter.DismissDialog();
		presenter.onDestroy();
		super.onDestroy();
	}

	@Override
	public void showToast(String toast) {
		Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onNetComplete() {
		Log.v(TAG,"onNetComplete");
		// getFirstLevelBarData also resets the left totals and writes the summary text before the
		// data is handed to the chart.
		leftBarChart.setData(presenter.getFirstLevelBarData());
		leftBarChart.invalidate();
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
		// Rapid repeated taps are dropped while isFastClick reports true.
		if (DoubleClickUtils.isFastClick()) {
			return;
		}
		Log.v(TAG, "value is " + ((OldTreeViewPresenter.OldTreeEntity) e.getData()).getName());
		Log.v(TAG, "isfirst is " + ((OldTreeViewPresenter.OldTreeEntity) e.getData()).getName());
		// Taps are ignored once the second level is up.
		if(!isfirst) {
			// Set before getSecondLevelBarData so the presenter adds into the right totals rather
			// than the left ones.
			isfirst=true;
			// The entry's data is the map key object itself, so the presenter finds the tapped
			// group's children by that exact instance.
			rightBarChart.setData(presenter.getSecondLevelBarData((OldTreeViewPresenter.OldTreeEntity) e.getData()));
			rightBarChart.invalidate();
			rightBarChart.setVisibility(View.VISIBLE);
			returns.setVisibility(View.VISIBLE);
			rightBarChart.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_in));
			// The left chart slides out and is hidden only when that animation ends, leaving the
			// right chart as the one visible chart.
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_out);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Log.v(TAG, "animation End");
					setFirstBarCharVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			leftBarChart.startAnimation(animation);
		}
	}

	@Override
	public void onNothingSelected() {
		Log.v(TAG,"onNonthingSelected");
	}

	@Override
	public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float oldX = e1.getX();
		float newX = e2.getX();
		//判断向右滑动
		if (newX - oldX > 20 && Math.abs(velocityX) > 0 && leftBarChart.getVisibility() == View.GONE) {
			Log.v(TAG, "onFling");
			onBackLastLevel();
		}
	}
	public void DismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			Log.v(TAG, "===Dialog====dismiss==");
			progressDialog.dismiss();
		}
	}
	/**
	 * Clears isfirst, restores the summary from the static left totals that getBarData saved,
	 * slides the right chart out and the left one back in, then hides the right chart when the
	 * animation ends.
	 */
	private void onBackLastLevel() {
		isfirst = false;
		totalText.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		totalText.setText("(共" + OldTreeViewPresenter.addressleft + "地区" + OldTreeViewPresenter.totalleft + "棵古树)");
		rightBarChart.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.move_left_in_activity));
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.move_right_out_activity);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The left chart is made visible at animation start so its slide-in can be seen.
				leftBarChart.setVisibility(View.VISIBLE);
				returns.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setFirstBarCharVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		leftBarChart.startAnimation(animation);
	}
}
