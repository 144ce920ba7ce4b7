/*
 * Fetches a JSONP bar-chart payload on a background thread and stores its title, legend, x-axis
 * categories and series as raw JSON text in fields. It then posts message 2 (parsed) or 1 (failed)
 * to myHandler. The handler either shows a no-data message, or sets the title and calls setData.
 * setData parses those strings with Gson into one bar data set per series on the horizontal chart
 * and sums every value into the total label. onDestroyView dismisses the loading dialog and drops
 * pending messages, so a late result does not reach a destroyed view.
 */
package com.valnetec.android.sco.manage.chart;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.manage.OKHttpCookieClientProxy;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Utils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the chart's selection listener only to log taps on bars.
 */
public class TroubleStatisticsFragment extends Fragment implements OnChartValueSelectedListener {
    private HorizontalBarChart mChart;
    private String tag = "TroubleStatistics";
    OKHttpCookieClientProxy proxy = new OKHttpCookieClientProxy();
    JSONObject title;
    /**
     * The worker thread fills these with JSON array text, for example ["A","B"], before it sends
     * message 2. setData parses them on the handler side.
     */
    String legends, xDataStr, yDataStr, data;
    float count = 0F;
    TextView barTitle, total;
    Dialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_barchart, container, false);
        barTitle = (TextView) view.findViewById(R.id.bar_title_text);
        total = (TextView) view.findViewById(R.id.bar_title_personAll);
        mChart = (HorizontalBarChart) view.findViewById(R.id.chart1);
        mChart.setOnChartValueSelectedListener(this);
        mChart.setDescription("");
        Log.v(tag, "===TroubleStatisticsFragment======");

        // Closes any dialog still open from an earlier view creation before a new one replaces the
        // reference.
        DismissDialog();
        progressDialog = Loading.CreateLoadingDialog(getActivity(), getString(R.string.search_dialog));
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This path replaces "comm" inside ApiService.base, and the server wraps its
                // answer in a showHiddenBar(...) callback.
                String uri = "hidden/charts/hidden_bar_by_org_and_type?" +
                        "callback=showHiddenBar&_=1453715530943";
                String url = ApiService.base.replace("comm", uri);
                // The request blocks this worker thread, and a null result goes straight to
                // message 1.
                data = proxy.executeGet(url);
                Log.d(tag, "=========data:" + data);
                if (data != null) {
                    try {
                        // strip the JSONP callback wrapper
                        String str = data.substring(data.indexOf("(") + 1,
                                data.lastIndexOf(")"));
                        // Without parentheses both index calls return -1, so substring(0, -1)
                        // throws StringIndexOutOfBoundsException, which the second catch turns
                        // into message 1.
                        Log.v(tag, "=========str:" + str);
                        JSONObject datas = new JSONObject(str);
                        // The title and legend are nested objects, so their text is read and
                        // parsed again as separate objects.
                        title = new JSONObject(datas.getString("title"));
                        Log.d(tag, "=========title:" + title.getString("text"));
                        JSONObject lend = new JSONObject(datas.getString("legend"));
                        legends = lend.getString("data");

                        JSONArray jsonArrayX = new JSONArray(datas.getString("xAxis"));
                        // Each x-axis entry overwrites xDataStr, so only the last entry's data
                        // array reaches setData.
                        for (int i = 0; i < jsonArrayX.length(); i++) {
                            JSONObject temp = (JSONObject) jsonArrayX.get(i);
                            xDataStr = temp.getString("data");
                            Log.d(tag, "=========xDataStr:" + xDataStr);
                        }
                        yDataStr = datas.getString("series");
                        Log.d(tag, "=========xDataStr:" + xDataStr + "=========yDataStr:" + yDataStr);
                        // Sent only after every field is assigned, so the handler reads complete
                        // values.
                        myHandler.sendEmptyMessage(2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        myHandler.sendEmptyMessage(1);
                    } catch (StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        myHandler.sendEmptyMessage(1);
                    }
                } else {
                    myHandler.sendEmptyMessage(1);
                }
            }
        }).start();

        // Chart styling runs on the main thread while the fetch proceeds, and the empty no-data
        // text keeps the chart blank until the handler decides what to show.
        mChart.setDrawValueAboveBar(true);
        mChart.setPinchZoom(false);
        mChart.setNoDataText("");
        mChart.setDrawBarShadow(false);
        mChart.setDrawGridBackground(false);
        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        l.setWordWrapEnabled(true);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setEnabled(true);
        XAxis xl = mChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawGridLines(false);
        xl.setSpaceBetweenLabels(2);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setSpaceTop(15f);
        mChart.getXAxis().setDrawAxisLine(false);
        // Both value axes are hidden, so the values come only from the labels drawn above each
        // bar.
        mChart.getAxisRight().setEnabled(false);
        mChart.getAxisLeft().setEnabled(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.zoom(1f, 0f, 0f, 0f);//  缩放并设置第一屏中心点
        mChart.animateY(2500);

        return view;
    }

    @Override
    public void onDestroyView() {
        DismissDialog();
        // A null token removes every pending message, so handleMessage cannot run against this
        // view after it is destroyed.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Can be called repeatedly: it dismisses only a dialog that exists and is showing.
     */
    public void DismissDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                Log.v(tag, "===Dialog====dismiss==");
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The no-argument constructor binds the handler to the looper of the thread that builds the
     * fragment, which is where handleMessage touches the views.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getView() == null) {
                return;
            }
            // Message 1 means the fetch failed, parsing failed, or setData found no series.
            if (msg.what == 1) {
                Paint p = mChart.getPaint(Chart.PAINT_INFO);
                p.setTextSize(Utils.convertDpToPixel(18f));
                p.setColor(Color.BLACK);
                mChart.setNoDataText("没有相关数据");
                mChart.invalidate();
            } else if (msg.what == 2) {
                Log.d(tag, xDataStr + "：xDataStr==22222=======yDataStr:" + yDataStr);
                // The brackets are stripped only to test for an empty array: null becomes "", and
                // "[]" becomes "", which takes the no-data branch.
                String strX = StringUtils.defaultString(xDataStr).replace("[", "");
                strX = strX.replace("]", "");
                if (StringUtils.isNotBlank(strX)) {
                    Log.d(tag, strX + "：xDataStr==3333=======");
                    try {
                        barTitle.setText("" + title.getString("text"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // setData can itself send message 1 when the series list is empty.
                    setData();
                } else {
                    DismissDialog();
                    Paint p = mChart.getPaint(Chart.PAINT_INFO);
                    p.setTextSize(Utils.convertDpToPixel(18f));
                    p.setColor(Color.BLACK);
                    mChart.setNoDataText("没有相关数据");
                    mChart.invalidate();
                }
            }
            // Runs after every branch, so the loading dialog closes whatever the outcome.
            DismissDialog();
        }
    };

    /**
     * Turns xDataStr into category labels and yDataStr into series maps that carry "data" and
     * "name". The legend list in legends is used only to size the chart.
     */
    public void setData() {
        ArrayList<String> xList = (ArrayList<String>) GsonUtil.fromJson(xDataStr, new TypeToken<ArrayList<String>>() {
        }.getType());
        ArrayList<String> yCount = (ArrayList<String>) GsonUtil.fromJson(legends, new TypeToken<ArrayList<String>>() {
        }.getType());
        List<Map<String, Object>> yList = (List<Map<String, Object>>) GsonUtil.fromJson(yDataStr, new TypeToken<List<Map<String, Object>>>() {
        }.getType());
        // The template palettes are concatenated in order, and series k takes colors.get(k).
        ArrayList<Integer> colors = new ArrayList<Integer>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());
        if (yList.size() > 0) {
            ArrayList<String> xVals = new ArrayList<String>();

            Map<String, Object> yData;
            Log.v(tag, xList.size() + "==============" + "ySize:" + yList.size());

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            // Accumulates every value of every series for the total label.
            float Total = 0;
            for (int i = 0; i < xList.size(); i++) {
                xVals.add(xList.get(i));
            }

            for (int k = 0; k < yList.size(); k++) {
                yData = yList.get(k);
                Log.v(tag, "=====1=====yVals:" + yData.get("data"));
                // Gson has already turned "data" into a list object, so concatenating it with ""
                // yields text such as [3.0, 5.0], which is parsed again as floats.
                List<Float> numData = (List<Float>) GsonUtil.fromJson("" + yData.get("data"), new TypeToken<List<Float>>() {
                }.getType());
                ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
                for (int i = 0; i < numData.size(); i++) {
                    Log.v(tag, "==============numData:" + String.valueOf(numData.get(i)));
                    Total += numData.get(i);
                    // The second argument is the x index, so the i-th value of every series lines
                    // up with the i-th category.
                    yVals1.add(new BarEntry(numData.get(i), i));
                }
                Log.v(tag, "==========yVals:" + yVals1);
                // size the chart to its content when there are only a few bars
                if (xVals.size() + yCount.size() * yList.size() <= 12) {
                    Log.v(tag, MyTabHostActivity.screenHeigth + ":screenHeigth======" + xVals.size() + yCount.size() * yList.size() + "===22======" + "heigth:" + ((MyTabHostActivity.screenHeigth - 300) / 12) * (xVals.size() + yList.size()));
                    // With screenHeigth 1500, three categories, two legend names and two series,
                    // the count is 3 + 2*2 = 7. The unit is (1500-300)/12 = 100, and 700 < 1200,
                    // so the chart is 700 px tall. A count of exactly 12 gives 1200, which is not
                    // less than 1200, so it fills its parent.
                    if ((MyTabHostActivity.screenHeigth - 300) > ((MyTabHostActivity.screenHeigth - 300) / 12) * (xVals.size() + yCount.size() * yList.size())) {
                        mChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                ((MyTabHostActivity.screenHeigth - 300) / 12) * (xVals.size() + yCount.size() * yList.size())));
                    } else {
                        mChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                LinearLayout.LayoutParams.FILL_PARENT));
                    }
                }
                // The series "name" becomes the legend label for this set.
                BarDataSet set1 = new BarDataSet(yVals1, "" + yData.get("name"));
                set1.setColor(colors.get(k));
                set1.setValueTextColor(Color.BLACK);
                dataSets.add(set1);
            }

            total.setVisibility(View.VISIBLE);
            // The int cast truncates, so a sum of 7.5 shows as 7.
            total.setText("(共" + (int) Total + "个信息)");
            BarData data = new BarData(xVals, dataSets);
            data.setGroupSpace(80f);

            // Abbreviates large values on the bar labels instead of printing every digit.
            data.setValueFormatter(new LargeValueFormatter());
            data.setValueTextSize(13f);
            mChart.setData(data);
            mChart.invalidate();
        } else {
            myHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        Log.i("Activity", "Selected: " + e.toString() + ", dataSet: " + dataSetIndex);
    }

    @Override
    public void onNothingSelected() {
        Log.i("Activity", "Nothing selected.");
    }

    /**
     * Holds a label with a float count for sorting with MyComparator.
     */
    private class OldTree {
        private String name;
        private float count;

        public OldTree(String name, float count) {
            this.name = name;
            this.count = count;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public float getCount() {
            return count;
        }

        public void setCount(float count) {
            this.count = count;
        }
    }

    /**
     * Raw Comparator: both arguments are cast to OldTree, so any other type throws
     * ClassCastException.
     */
    public class MyComparator implements Comparator {
        public int compare(Object lhs, Object rhs) {
            OldTree A = (OldTree) lhs;
            OldTree B = (OldTree) rhs;
            Log.v(tag, "==MyComparator========count:" + (B.getCount() - A.getCount()));
            // Ascending by truncated count: 3.7 against 5.2 gives 3 - 5 = -2, so A sorts first,
            // and 3.2 against 3.9 compares equal.
            return (int) A.getCount() - (int) B.getCount();
        }
    }
}
