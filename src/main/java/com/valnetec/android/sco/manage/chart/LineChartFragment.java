/*
 * Fetches a mileage-by-company series over HTTP on a background thread and draws it as a
 * single-line chart. onCreateView inflates the view, shows a loading dialog, starts the worker
 * thread and then configures the axes. The worker parses the JSONP reply into the shared fields
 * title, xDataStr and dataStr, then posts message 1 on success or 2 on failure to myHandler. The
 * handler either calls setChartData or shows a no-data text, and it dismisses the dialog in both
 * cases. Tapping a point replaces the tab content with WorkLoadFragment and sets the static isBack
 * flag.
 */
package com.valnetec.android.sco.manage.chart;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.manage.OKHttpCookieClientProxy;
import com.valnetec.android.sco.manage.statistics.WorkLoadFragment;
import com.valnetec.android.sco.utils.Loading;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 折线图
 *
 */
public class LineChartFragment extends Fragment implements
        OnChartValueSelectedListener {

    private String tag = "LineChartFragment";
    LineChart mLineChart;
    String dataStr;
    String xDataStr;
    /**
     * Static, so every instance shares it and other classes can read it. It is cleared on each
     * view creation and set when a point is selected.
     */
    public static boolean isBack = false;
    Dialog progressDialog;
    JSONObject title;
    TextView titleText;
    TextView personAll;
    OKHttpCookieClientProxy proxy = new OKHttpCookieClientProxy();
    /**
     * Raw response body, written by the worker thread.
     */
    String data;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. The worker's results reach the views only through this handler.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // defaultString turns null into "", and stripping the brackets makes an empty JSON
                // array blank. For example, "[]" becomes "" and falls to the no-data branch, while
                // "[\"A\",\"B\"]" stays non-blank.
                String xd = StringUtils.defaultString(xDataStr).replace("[", "").replace("]", "");
                String yd = StringUtils.defaultString(dataStr).replace("[", "").replace("]", "");
                if (StringUtils.isNotBlank(xd) && StringUtils.isNotBlank(yd)) {
                    // The unit label is shown only when both arrays hold something.
                    personAll.setVisibility(View.VISIBLE);
                    setChartData();
                } else {
                    // Enlarges and darkens the info paint so the no-data message is readable, with
                    // the same styling as the failure branch.
                    Paint p = mLineChart
                            .getPaint(Chart.PAINT_INFO);
                    p.setTextSize(Utils.convertDpToPixel(18f));
                    p.setColor(Color.BLACK);
                    mLineChart.setNoDataText("没有相关数据");
                    mLineChart.invalidate();
                }
            } else if (msg.what == 2) {
                Paint p = mLineChart
                        .getPaint(Chart.PAINT_INFO);
                p.setTextSize(Utils.convertDpToPixel(18f));
                p.setColor(Color.BLACK);
                mLineChart.setNoDataText("没有相关数据");
                mLineChart.invalidate();
            }
            // Runs for both message kinds, so the loading dialog closes whether or not data
            // arrived.
            DismissDialog();
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_linechart, container, false);
        mLineChart = (LineChart) view.findViewById(R.id.lineChart);
        titleText = (TextView) view.findViewById(R.id.line_title_text);
        personAll = (TextView) view.findViewById(R.id.line_title_personAll);
        personAll.setText("(单位：公里)");
        isBack = false;
        mLineChart.setOnChartValueSelectedListener(this);
        XAxis xAxis = mLineChart.getXAxis();
        // Closes any dialog still open from an earlier view before the field is pointed at a new
        // one.
        DismissDialog();
        progressDialog = Loading.CreateLoadingDialog(getActivity(),
                getString(R.string.search_dialog));
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Derives the endpoint by replacing "comm" in the base address. String.replace
                // acts on every occurrence.
                final String url = ApiService.base.replace("comm", "track/charts/getMileageByCompany?callback=showMileageBar&_=1460084638502");
                // This call blocks, so it runs off the main thread. A null result leads to message
                // 2.
                data = proxy.executeGet(url);
                if (data != null) {
                    try {
                        // strip the JSONP callback wrapper
                        String str = data.substring(data.indexOf("(") + 1, data.lastIndexOf(")"));
                        Log.d(tag, "=========str:" + str);
                        JSONObject datas = new JSONObject(str);
                        title = new JSONObject(datas.getString("title"));
                        JSONArray jsonArrayX = new JSONArray(datas.getString("xAxis"));
                        // Each iteration overwrites xDataStr, so only the last axis entry's data
                        // survives. The series loop below does the same with dataStr.
                        for (int i = 0; i < jsonArrayX.length(); i++) {
                            JSONObject temp = (JSONObject) jsonArrayX.get(i);
                            xDataStr = temp.getString("data");
                            Log.d(tag, "=========xDataStr:" + xDataStr);
                        }
                        JSONArray jsonArray = new JSONArray(datas.getString("series"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject temp = (JSONObject) jsonArray.get(i);
                            dataStr = temp.getString("data");
                            Log.d(tag, "=========dataStr:" + dataStr);
                        }
                        // Sent only after title, xDataStr and dataStr are all assigned, so the
                        // handler reads complete values.
                        myHandler.sendEmptyMessage(1);
                    } catch (JSONException | StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        myHandler.sendEmptyMessage(2);
                    }
                } else {
                    myHandler.sendEmptyMessage(2);
                }
            }
        }).start();
        xAxis.setPosition(XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(0);
        YAxis rightAxis = mLineChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setLabelCount(8, false); // 设置数值数量，是8个，不强制
        rightAxis.setSpaceTop(15f); // 最大值不要太靠近最上边
        mLineChart.setDoubleTapToZoomEnabled(false);
        // Blank placeholder while loading. The handler sets the no-data text if nothing usable
        // arrives.
        mLineChart.setNoDataText("");
        // no description text
        mLineChart.setDescription("");

        mLineChart.setDrawGridBackground(false);

        // no right axis
        mLineChart.getAxisRight().setEnabled(false);
        // 横向放大1.5倍
        mLineChart.zoom(1.5f, 0f, 0f, 0f);
        // 动画
        mLineChart.animateX(2500); // 立即执行的动画,x轴
        mLineChart.getLegend().setEnabled(false);// 不显示图例
        return view;
    }

    //关闭加载
    public void DismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            Log.v(tag, "===Dialog====dismiss==");
            progressDialog.dismiss();
        }
    }

    /**
     * Runs on the handler's thread after message 1. It rebuilds the labels and entries from the
     * stored JSON strings on each call.
     */
    public void setChartData() {

        ArrayList<String> xValues = new ArrayList<String>();

        ArrayList<Entry> yValue1 = new ArrayList<Entry>();
        try {
            // The worker assigns title before sending message 1, so it is set when this runs from
            // the handler.
            titleText.setText(title.getString("text"));
            JSONArray xData = new JSONArray(xDataStr);
            for (int i = 0; i < xData.length(); i++) {
                xValues.add(xData.get(i).toString());
                Log.e(tag, i + "=========xValues:" + xValues.get(i).toString());
            }
            JSONArray yData = new JSONArray(dataStr);
            for (int i = 0; i < yData.length(); i++) {
                // Entry takes the value and its x index i, pairing the i-th y value with the i-th
                // label. For example, yData [3.5, 7] gives entries (3.5, 0) and (7, 1).
                yValue1.add(new Entry(Float.parseFloat(yData.get(i).toString()), i));
                Log.e(tag, i + "=========yData:" + Float.parseFloat(yData.get(i).toString()));
            }
        } catch (JSONException e) {
            // On a JSONException the lists keep whatever was parsed before it, and the chart is
            // still built from them.
            e.printStackTrace();
        }
        Log.e(tag, xValues.size() + ":size=x========" + xValues + ":xValues===========yValue1:" + yValue1);
        LineDataSet set1;
        // create a dataset
        set1 = new LineDataSet(yValue1, "");
        set1.setDrawValues(true);
        set1.setColor(Color.BLUE);
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1); // add the datasets
        // Combines the label list with the single data set. The code does not compare the label
        // count with the entry count.
        LineData data = new LineData(xValues, dataSets);
        mLineChart.setData(data);
        mLineChart.invalidate();
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        Log.i(tag, "=====Selected: " + e.toString() + ", dataSet: " + dataSetIndex);
        // Set before the transaction, so the flag is already true when this fragment is replaced.
        isBack = true;
        WorkLoadFragment workLoadFragment = new WorkLoadFragment();
        FragmentTransaction action = getActivity().getFragmentManager().beginTransaction();
        // Swaps in the same WorkLoadFragment whichever point was tapped; e and dataSetIndex are
        // only logged.
        action.replace(R.id.realtabcontents, workLoadFragment);
        action.commit();
        Log.i(tag, "Selected: " + e.toString() + ", dataSet: " + dataSetIndex);
    }

    @Override
    public void onNothingSelected() {
        // Clearing the selection only logs and does not navigate.
        Log.i(tag, "=====onNothingSelected======");
    }
}
