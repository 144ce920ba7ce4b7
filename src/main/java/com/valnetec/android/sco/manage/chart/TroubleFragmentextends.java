/*
 * Shows a two-level drill-down across two horizontal bar charts, with a presenter supplying the
 * data. onCreate attaches this fragment to the presenter and sends the request; onNetComplete
 * later puts the first-level data on the left chart. Selecting a left bar whose entity has getC2()
 * above zero slides the left chart out, then fills and slides in the right chart with second-level
 * data. The return button or a rightward fling goes back. Views and the isfirst flag are static,
 * so each onCreateView reassigns state that all instances share.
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
import com.valnetec.android.sco.utils.icons.CableMaterial;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.mikepenz.iconics.IconicsDrawable;

/**
 * Acts as the presenter's view, the left chart's selection listener and the frame layout's fling
 * listener.
 */
public class TroubleFragmentextends extends Fragment implements OldTreeViewPresenters.View, OnChartValueSelectedListener, MyFrameLayouts.OnFling {

    private OldTreeViewPresenters presenter;
    private MyFrameLayouts frameLayout;


    /**
     * Static, so the latest onCreateView's views are what every instance and callback uses.
     */
    public static HorizontalBarChart leftBarChart, rightBarChart;
    public static TextView totalText, troubleTitle;
    public static Button troubleReturns;
    public static final String TAG = "TroubleFragmentextends";
    /**
     * True while the second level is shown; it blocks further drill-down until onBackLastLevel
     * clears it.
     */
    public static boolean isfirst = false;
    Dialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Attaches this fragment as the presenter's view before the request starts.
        presenter = new OldTreeViewPresenters();
        presenter.setView(this);
        presenter.onCreate();
        presenter.sendGetOldTreeDataNetRequest(getActivity());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View resultView = inflater.inflate(R.layout.trouble_fragment, container, false);

        frameLayout = (MyFrameLayouts) resultView.findViewById(R.id.trouble_frame_layout);
        totalText = (TextView) resultView.findViewById(R.id.trouble_total);
        troubleTitle = (TextView) resultView.findViewById(R.id.trouble_title);
        leftBarChart = (HorizontalBarChart) resultView.findViewById(R.id.trouble_left_pie_chart);
        rightBarChart = (HorizontalBarChart) resultView.findViewById(R.id.trouble_right_pie_chart);
        troubleReturns = (Button) resultView.findViewById(R.id.chart_returns);


        troubleReturns.setBackgroundDrawable(new IconicsDrawable(getActivity()).icon(CableMaterial.Icon.icon_fanhui)
                .colorRes(R.color.common_button_color).sizeDp(5));


        // Only the left chart gets the listener, so taps on second-level bars do nothing here.
        leftBarChart.setOnChartValueSelectedListener(this);

        isfirst = false;
        // Stays hidden until the first return to the first level sets and shows it.
        totalText.setVisibility(View.GONE);

        initBarChart(leftBarChart);
        initBarChart(rightBarChart);

        frameLayout.setOnFlingListener(this);

        troubleReturns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackLastLevel();

                Log.v(TAG, "=====returns===");

            }


        });


return resultView;
    }

    /**
     * Gives both charts the same look: both value axes and the legend are disabled, values draw
     * above the bars, and double-tap zoom is off.
     */
    private void initBarChart(HorizontalBarChart barChart) {


        barChart.setDrawValueAboveBar(true);
        barChart.setDescription("");
        barChart.setDrawBarShadow(false);
        barChart.setNoDataText("");
        // X轴
        XAxis xl = barChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawGridLines(false);
        xl.setSpaceBetweenLabels(2);
        // Y轴 左侧
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);

        // 右侧
        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setLabelCount(8, false);
        rightAxis.setSpaceTop(15f);

        barChart.getXAxis().setDrawAxisLine(false);
        // 去除右侧
        barChart.getAxisRight().setEnabled(false);
        barChart.getAxisLeft().setEnabled(false);

        barChart.setDoubleTapToZoomEnabled(false);

        Legend l = barChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        l.setEnabled(false);
    }

    // shows the left chart with the given visibility and the right chart with the opposite one
    private void setFirstBarCharVisibility(int flag) {
        // Any flag other than GONE, INVISIBLE included, hides the right chart.
        if (flag == View.GONE) {
            rightBarChart.setVisibility(View.VISIBLE);
        } else {
            rightBarChart.setVisibility(View.GONE);
        }
        leftBarChart.setVisibility(flag);
    }


    @Override
    public void onDestroy() {
        // Closes the presenter's dialog before the presenter is torn down.
        presenter.DismissDialog();
        presenter.onDestroy();
        super.onDestroy();
    }

    /* OldTreeViewPresenters.View */

    @Override
    public void showToast(String toast) {
        Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNetComplete() {
        Log.v(TAG, "onNetComplete");
        // A null result leaves the left chart unchanged.
        if (presenter.getFirstLevelBarData() != null) {
            leftBarChart.setData(presenter.getFirstLevelBarData());
            leftBarChart.invalidate();
        }
    }




    /* OnChartValueSelectedListener */


    @Override
    public void onValueSelected(final Entry e, int dataSetIndex, Highlight h) {

        // Each entry's data must be an OldTreeEntity, or these casts throw ClassCastException.
        Log.v(TAG, "value is " + ((OldTreeViewPresenters.OldTreeEntity) e.getData()).getC1());

        if (((OldTreeViewPresenters.OldTreeEntity) e.getData()).getC2() > 0 && !isfirst )   {
            troubleTitle.setText(((OldTreeViewPresenters.OldTreeEntity) e.getData()).getC1());
            // Set before the animation starts so a second tap during the slide cannot start
            // another drill-down.
            isfirst = true;
            troubleReturns.setVisibility(View.VISIBLE);

            Animation leftOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim
                    .slide_right_out);
            leftOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.v(TAG, "animation End");
                    setFirstBarCharVisibility(View.GONE);
                    // The second-level data is built only once the left chart has finished sliding
                    // out.
                    rightBarChart.setData(presenter.getSecondLevelBarData((OldTreeViewPresenters.OldTreeEntity) e.getData()));
                    rightBarChart.invalidate();
                    rightBarChart.setVisibility(View.VISIBLE);
                    rightBarChart.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim
                            .slide_right_in));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            leftBarChart.startAnimation(leftOutAnimation);
        }
    }

    @Override
    public void onNothingSelected() {
        Log.v(TAG, "onNonthingSelected");
    }


    /* MyFrameLayouts.OnFling */


    @Override
    public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Triggers on a rightward drag of more than 20 px (start x 100, end x 130 gives 30) with
        // any nonzero horizontal speed, and only while the left chart is hidden, that is at the
        // second level.
        if (e2.getX() - e1.getX() > 20 && Math.abs(velocityX) > 0
                && leftBarChart.getVisibility() == View.GONE) {
            Log.v(TAG, "=========onFling");
            onBackLastLevel();
        }

    }

    /**
     * Clears the drill-down flag, restores the static title and shows the first-level total from
     * the presenter. It then animates the right chart in one direction and the left chart out the
     * other; the left chart's listener makes it visible and hides the return button at the start,
     * and hides the right chart at the end.
     */
    private void onBackLastLevel() {
        isfirst = false;
        troubleTitle.setText(R.string.trouble_static);
        totalText.setVisibility(View.VISIBLE);
        totalText.setText("(共" + OldTreeViewPresenters.totalleft + "个信息)");
        rightBarChart.startAnimation(AnimationUtils.loadAnimation(
                getActivity(), R.anim.move_left_in_activity));
        Animation rightOutAnimation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.move_right_out_activity);
        rightOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                leftBarChart.setVisibility(View.VISIBLE);
                troubleReturns.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setFirstBarCharVisibility(View.VISIBLE);

            }
        });
        leftBarChart.startAnimation(rightOutAnimation);
    }


}
