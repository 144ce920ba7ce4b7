/*
 * Shows a line chart of people currently online. The chart view is inflated and a loading dialog
 * is shown, then a request keyed by the user id is handed to ApiService, and the axes, legend and
 * zoom are styled. The response text must be passed to getDatas, which reads the x labels and
 * series values as JSON and passes them through setDataX to setChartData to draw one blue line.
 * Any empty or unreadable input ends in noData's message instead. Tapping a point opens
 * PersonMonitorActivity.
 */
package com.valnetec.android.sco.manage.chart;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.manage.OKHttpCookieClientProxy;
import com.valnetec.android.sco.manage.personmonite.PersonMonitorActivity;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineManFragment extends Fragment implements OnChartValueSelectedListener {
    /**
     * Request code sent with the command; the same value is expected when the reply is matched.
     */
    public static int REQUEST_GETSTATISTICS_ONLINE_MAN = 1203;
    private String tag = "OnlineManFragment";

    TextView titleText;
    TextView personAll;
    LineChart mLineChart;
    OKHttpCookieClientProxy proxy = new OKHttpCookieClientProxy();
    Dialog progressDialog;
    private ApiService apiService = new ApiService();
    /**
     * JSON text of the label array and the value array from the last response, kept between
     * getDatas and setChartData.
     */
    String xDataStr;
    String dataStr;
    JSONObject title;
    String data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_linechart,
                container, false);

        mLineChart = (LineChart) view.findViewById(R.id.lineChart);
        titleText = (TextView) view.findViewById(R.id.line_title_text);
        personAll = (TextView) view.findViewById(R.id.line_title_personAll);
        personAll.setText("(单位：个)");
        personAll.setVisibility(View.VISIBLE);
        mLineChart.setOnChartValueSelectedListener(this);
        XAxis xAxis = mLineChart.getXAxis();
        // Any earlier dialog is dismissed before the field is overwritten with a new one.
        DismissDialog();
        progressDialog = Loading.CreateLoadingDialog(getActivity(), getString(R.string.search_dialog));
        progressDialog.show();
        // The request is sent before the chart styling below runs; the styling does not depend on
        // the reply.
        getNetCommand();

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setSpaceBetweenLabels(0);


        YAxis rightAxis = mLineChart.getAxisRight();

        rightAxis.setDrawGridLines(false);

        rightAxis.setSpaceTop(15f);


        Legend l = mLineChart.getLegend();

        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);

        l.setFormSize(9f);

        l.setTextSize(11f);

        l.setXEntrySpace(4f);

        l.setForm(Legend.LegendForm.SQUARE);
        l.setEnabled(false);


        mLineChart.setDoubleTapToZoomEnabled(false);

        // An empty no-data text keeps the chart blank while loading; noData sets the visible
        // message later.
        mLineChart.setNoDataText("");

        mLineChart.setDescription(""); // 去掉右下方的描述


        mLineChart.setDrawGridBackground(false); // 不绘制网格背景

        mLineChart.getAxisRight().setEnabled(false); // 隐藏右边 的坐标轴

        // Scales the x axis by 1.5 and leaves y unchanged, so part of the labels start off screen
        // and need scrolling.
        mLineChart.zoom(1.5F, 0, 0, 0);

        mLineChart.animateX(2500); // 立即执行的动画,x轴

        mLineChart.getLegend().setEnabled(false);// 不显示图例

        return view;
    }


    /**
     * Sends {"userId": id} as JSON together with the request code and the command name
     * "getStatisticsOnlineMan".
     */
    public void getNetCommand() {
        Map<String, Object> cmdMap = new HashMap<>();
        cmdMap.put("userId", ScoGlobal.userData.getUserId());
        String json = GsonUtil.toJson(cmdMap);
        Log.v(tag, "=========json:" + json.toString());
        NetCommand netCommand = new NetCommand(REQUEST_GETSTATISTICS_ONLINE_MAN, "getStatisticsOnlineMan", json);
        apiService.execute(netCommand);
    }


    /**
     * Expects an object with "xAxisData" and "seriesData", each holding a JSON array or its text.
     * getString returns the JSON text of an array value. A missing key logs the exception and shows
     * the no-data message.
     */
    public void getDatas(String str) {
        // The dialog is closed on every path, including blank or invalid input.
        DismissDialog();
        if (StringUtils.isNotBlank(str)) {
            try {

                Log.d(tag,"=========str:"+str);
                JSONObject datas = new JSONObject(str);
                xDataStr = datas.getString("xAxisData");
                dataStr = datas.getString("seriesData");
                setDataX();
            } catch (JSONException e) {
                e.printStackTrace();
                noData();
            }

        } else {
            noData();
        }
    }

    /**
     * Only the label text is checked here. A blank dataStr reaches setChartData, where new
     * JSONArray("") throws JSONException and noData runs.
     */
    public void setDataX() {
        if (StringUtils.isNotBlank(xDataStr)) {
            setChartData();

        } else {
            noData();
        }
    }

    /**
     * Makes the empty-state text larger and black, then invalidates so the message shows on the
     * otherwise empty chart.
     */
    public void noData() {
        Paint p = mLineChart.getPaint(Chart.PAINT_INFO);
        p.setTextSize(Utils.convertDpToPixel(18f));
        p.setColor(Color.BLACK);
        mLineChart.setNoDataText("没有相关数据");
        mLineChart.invalidate();
    }

    /**
     * Calls dismiss even when the dialog is not showing; only a null field is skipped.
     */
    public void DismissDialog() {
        if (progressDialog != null) {
            Log.v(tag, "===Dialog====dismiss==");
            progressDialog.dismiss();
        }
    }

    /**
     * X labels and y values are paired by position: xAxisData ["08","09"] and seriesData [3,5]
     * give entries (3,0) and (5,1). A parse error part way through shows the no-data message and
     * draws nothing.
     */
    public void setChartData() {
        ArrayList<String> xValues = new ArrayList<String>();


        ArrayList<Entry> yValue1 = new ArrayList<Entry>();


        try {

            // The title is set before parsing, so it appears even when the data then fails to
            // parse.
            titleText.setText("当前在线人员");
            JSONArray xData = new JSONArray(xDataStr);
            for (int i = 0; i < xData.length(); i++) {
                xValues.add(xData.get(i).toString());
                Log.e(tag, i + "=========xValues:" + xValues.get(i).toString());
            }
            JSONArray yData = new JSONArray(dataStr);
            for (int i = 0; i < yData.length(); i++) {
                // Each value must parse as a float. Anything else throws NumberFormatException,
                // which the catch below handles.
                yValue1.add(new Entry(Float.parseFloat(yData.get(i).toString()), i));
                Log.e(tag, i + "=========yData:" + Float.parseFloat(yData.get(i).toString()));

            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            noData();
            return;
        }


        Log.e(tag, xValues.size() + ":size=x========" + xValues + ":xValues===========yValue1:" + yValue1);

        // A single data set, drawn in blue, with value labels from CustomFormatter.
        LineDataSet dataSet1 = new LineDataSet(yValue1, "");
        dataSet1.setDrawValues(true);

        dataSet1.setValueTextSize(10f);

        dataSet1.setColor(Color.BLUE);
        dataSet1.setValueFormatter(new CustomFormatter());


        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(dataSet1);
        // Labels and data sets are joined into one LineData object; setData replaces whatever the
        // chart showed before.
        LineData lineData = new LineData(xValues, dataSets);
        mLineChart.setData(lineData);
        mLineChart.invalidate();
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        Log.i(tag, "=====Selected: " + e.toString() + ", dataSet: " + dataSetIndex);
        // Every tapped point opens the same activity, whatever its value or data set.
        Intent intent = new Intent(getActivity(),PersonMonitorActivity.class);
        startActivity(intent);
        Log.i(tag, "Selected: " + e.toString() + ", dataSet: " + dataSetIndex);
    }

    @Override
    public void onNothingSelected() {
        Log.i(tag, "=====onNothingSelected======");
    }

    /**
     * Shows each value as a whole number without sign. The int truncation happens before
     * formatting, and zero is written out directly as "0".
     */
    private class CustomFormatter implements ValueFormatter, YAxisValueFormatter {
        private DecimalFormat mFormat;

        public CustomFormatter() {
            mFormat = new DecimalFormat("###");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            Log.v(tag, value + ":value==========Entry:" + entry.toString() + "=========Val:" + entry.getVal());
            // Examples: 0 gives "0", 12.7 gives "12", and -3.9 truncates to -3 and then shows as
            // "3".
            return value==0?""+(int)value:mFormat.format(Math.abs((int)value)) ;
        }

        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            Log.v(tag, value + ":value=====11=====Entry:" + yAxis.getLabelCount());
            return value==0?""+(int)value:mFormat.format(Math.abs((int)value)) ;

        }

    }

}
