/*
 * Shows resource counts per region as a horizontal grouped bar chart and opens a resource query
 * for a tapped bar. onCreateView shows a loading dialog and starts a worker thread that fetches a
 * JSONP reply, strips the callback wrapper and keeps the title, legend, x labels, series and id
 * arrays as JSON text in fields, while the chart is styled on the main thread. myHandler then
 * either shows a no-data message or calls setData, which builds one bar data set per series, and
 * it closes the dialog. onValueSelected maps a tapped bar's x index and data set index back to the
 * org id and resource type id arrays.
 */
package com.valnetec.android.sco.manage.chart;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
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
import com.valnetec.android.sco.resourcequery.ResourceQueryActivity;
import com.valnetec.android.sco.utils.DoubleClickUtils;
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
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源按映射地市统计
 */
public class ResourcesRegionFragment extends Fragment implements OnChartValueSelectedListener   {
    private HorizontalBarChart mChart;
    private String tag = "ResourcesRegionFragment";
    TextView barTitle;
    TextView total;
    Dialog progressDialog;
    OKHttpCookieClientProxy proxy = new OKHttpCookieClientProxy();
    /**
     * Raw reply text from the worker thread; it is null when the request yields nothing, and that
     * sends message 1.
     */
    String data;
    String xDataStr;
    String yDataStr;
    /**
     * JSON array text of series names, used as data set labels and in the chart height count.
     */
    String legends;
    /**
     * JSON array text of org ids, read by position with the bar's x index in onValueSelected.
     */
    String idDataStr;
    /**
     * JSON array text of resource type ids, read by position with the tapped data set index in
     * onValueSelected.
     */
    String indexData;
    JSONObject title;
    float Xcount = 0;
    float   Ycount = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_barchart, container, false);
        barTitle = (TextView) view.findViewById(R.id.bar_title_text);
        total = (TextView) view.findViewById(R.id.bar_title_personAll);
        mChart = (HorizontalBarChart) view.findViewById(R.id.chart1);
        total.setVisibility(View.GONE);
        mChart.setOnChartValueSelectedListener(this);
        mChart.setDescription("");
        Xcount = 0;
        Ycount = 0;
        // Closes a dialog left from an earlier view before the field is pointed at a new one,
        // since the old dialog could no longer be reached to dismiss it.
        DismissDialog();
        progressDialog = Loading.CreateLoadingDialog(getActivity(), getString(R.string.search_dialog));
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // String.replace swaps every "comm" in the base address for the resource bar path,
                // and the reply comes back wrapped in the orgResourceBar callback.
                String url = ApiService.base.replace("comm", "monitor/resource/orgResourceBar?callback=orgResourceBar&_=1458806021508");
                data = proxy.executeGet(url);
                Log.d(tag, "=========data:" + data);
                if (data != null) {
                    try {
                        // Keeps the text between the first "(" and the last ")", so
                        // orgResourceBar({"a":1}) yields {"a":1}.
                        String str = data.substring(data.indexOf("(") + 1, data.lastIndexOf(")"));
                        Log.d(tag, "=========str:" + str);
                        JSONObject datas = new JSONObject(str);
                        title = new JSONObject(datas.getString("title"));
                        JSONObject lend = new JSONObject(datas.getString("legend"));
                        legends = lend.getString("data");
                        Log.d(tag, "=========title:" + title.getString("text"));
                        //获取X轴数据
                        JSONArray jsonX = new JSONArray(datas.getString("xAxis"));
                        if (jsonX.length() > 0) {
                            for (int i = 0; i < jsonX.length(); i++) {
                                JSONObject temp = (JSONObject) jsonX.get(i);
                                // Each pass overwrites xDataStr, so the labels come from the last
                                // entry of the xAxis array.
                                xDataStr = temp.getString("data");
                                Log.v(tag,"=========xDataStr:" + xDataStr);
                            }
                        }
                        String series = datas.getString("series");
                        idDataStr = datas.getString("orgIdsData");
                        indexData = datas.getString("resourceTypeIds");
                        yDataStr = series;
                        Log.d(tag, "=========yDataStr:" + yDataStr);
                        // The parsed strings are handed to the main thread through message 2. The
                        // chart and views are touched only in the handler. A JSONException or a
                        // reply without parentheses sends message 1.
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
        // 显示图表的数据
        mChart.setDrawValueAboveBar(true);
        // 如果禁用,扩展可以在x和y轴分别完成
        mChart.setPinchZoom(false);
        // An empty no-data text keeps the chart blank while loading; the handler sets the visible
        // message only when there is nothing to draw.
        mChart.setNoDataText("");
        mChart.setDrawBarShadow(false);
        mChart.setDrawGridBackground(false);
        //设置描述图标说明
        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        l.setWordWrapEnabled(true);
        l.setForm(Legend.LegendForm.SQUARE);
        //显示图例
        l.setEnabled(true);
        /**设置基线的X轴卡外观*/
        XAxis xl = mChart.getXAxis();
        //设置标签显示方向
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawGridLines(false);
        xl.setSpaceBetweenLabels(2);
        /**获得基线的左侧轴y*/
        YAxis leftAxis = mChart.getAxisLeft();
        //设置基线左侧轴标签方向
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        /**获得基线的右轴y*/
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setSpaceTop(15f);
        //x轴线
        mChart.getXAxis().setDrawAxisLine(false);
        //基点右侧轴线
        mChart.getAxisRight().setEnabled(false);
        //基点左轴轴线
        mChart.getAxisLeft().setEnabled(false);
        //关闭双击放大
        mChart.setDoubleTapToZoomEnabled(false);
        //横线显示
        mChart.getXAxis().setDrawGridLines(true);
        mChart.getAxisRight().setEnabled(false);
        mChart.zoom(1.0f, 0.0f, 0.0f, 0.0f);
        //动画在y轴或者y轴的显示
        mChart.animateY(2500);
        return view;
    }
    /**
     * Does nothing when there is no dialog or it is already hidden, so the create, handler and
     * destroy paths can all call it.
     */
    public void DismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            Log.v(tag,"===Dialog====dismiss==");
            progressDialog.dismiss();
        }
    }
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the view is gone the result is dropped; onDestroyView has already closed the
            // dialog and cleared queued messages.
            if (getView() == null) {
                return;
            }
            if (msg.what == 1) {
                // The info paint draws the no-data text, so it is enlarged to 18dp and set to
                // black before the message is shown.
                Paint p = mChart.getPaint(Chart.PAINT_INFO);
                p.setTextSize(Utils.convertDpToPixel(18f));
                p.setColor(Color.BLACK);
                mChart.setNoDataText("没有相关数据");
                mChart.invalidate();
            }
            else if (msg.what == 2) {
                Log.d(tag, xDataStr + "：xDataStr==22222=======yDataStr:" + yDataStr);
                // Strips the brackets to test for labels: "[]" or a null xDataStr become an empty
                // string and take the no-data branch, while "[\"A\"]" keeps "\"A\"" and goes on to
                // setData.
                String xd = StringUtils.defaultString(xDataStr).replace("[", "").replace("]", "");
                if (StringUtils.isNotBlank(xd)) {
                    try {
                        barTitle.setText("" + title.getString("text"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The title is set first; a title without "text" only logs the error and the
                    // chart is still drawn.
                    setData();
                } else {
                    Paint p = mChart.getPaint(Chart.PAINT_INFO);
                    p.setTextSize(Utils.convertDpToPixel(18f));
                    p.setColor(Color.BLACK);
                    mChart.setNoDataText("没有相关数据");
                    mChart.invalidate();
                }
            }
            // Runs for both messages, so the dialog closes whether the chart is drawn or the
            // no-data text is shown.
            DismissDialog();
        }
    };
    /**
     * 解析数据显示到柱状图中
     */
    public void setData() {


        // Runs on the main thread from message 2. It parses the stored JSON text into labels,
        // series names and series maps, adds one BarDataSet per series with entry i placed at x
        // index i, and sums all values into the total label.
        ArrayList<String> xList = GsonUtil.fromJson(xDataStr, new TypeToken<ArrayList<String>>() {
        }.getType());
        ArrayList<String> yCount = GsonUtil.fromJson(legends, new TypeToken<ArrayList<String>>() {
        }.getType());
        List<Map<String, Object>> yList = GsonUtil.fromJson(yDataStr, new TypeToken<List<Map<String, Object>>>() {
        }.getType());

        // Data set k takes colors.get(k), so colors follow series order through the listed
        // templates and then holo blue.
        ArrayList<Integer> colors = new ArrayList<Integer>();

        //修改柱状图显示的颜色
        for (int c : ColorTemplate.VORDIPLOM_COLORS) colors.add(c);
        for (int c : ColorTemplate.JOYFUL_COLORS) colors.add(c);
        for (int c : ColorTemplate.COLORFUL_COLORS) colors.add(c);
        for (int c : ColorTemplate.LIBERTY_COLORS) colors.add(c);
        for (int c : ColorTemplate.PASTEL_COLORS) colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());
        ArrayList<String> xVals = new ArrayList<String>();
        Log.v(tag,"==============xList:" + xList.size());
        for (int i = 0; i < xList.size(); i++) {
            xVals.add(xList.get(i));
        }
        float Total = 0;
        if (yList.size() > 0) {
            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            for(int k = 0;k < yList.size();k++){
                Map<String, Object> yData = yList.get(k);
                Log.v(tag, "=====1=====yVals:" + yData.get("data"));
                // The series' "data" value is turned back into text and parsed again as a float
                // list.
                List<Float> numData = GsonUtil.fromJson("" + yData.get("data"), new TypeToken<List<Float>>() {}.getType());

                //设置多柱状图
                ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
                for (int i = 0; i < numData.size(); i++) {
                    // Sums values over every series; the label later truncates it, so 2.5 + 3.5 +
                    // 1.0 shows as 7.
                    Total += numData.get(i);
                    // The entry index i is the x index, so value i of every series lines up with
                    // label i in xVals.
                    yVals.add(new BarEntry(numData.get(i), i));
                    Log.v(tag, "=====2=====yVals:" + String.valueOf(numData.get(i)));
                }
                Log.v(tag,numData.size() + ":numData.size()===========yList:"+yList.size());

                BarDataSet set = null;
                // With a non-empty legend, series k takes the k-th name as its label; an empty
                // legend leaves every label blank.
                if (yCount.size() > 0) {
                    set = new BarDataSet(yVals, yCount.get(k).toString());
                } else {
                    set = new BarDataSet(yVals, "");
                }
                // 柱条较少时按数量缩小图表高度
                if ((xVals.size() + (yCount.size() * yList.size())) <= 12) {
                    Log.v(tag, MyTabHostActivity.screenHeigth + ":screenHeigth======" + xVals.size() + (yCount.size() * yList.size()) + "===22======heigth:" + (xVals.size() + yList.size()) * ((MyTabHostActivity.screenHeigth - 300) / 12));
                    // With few bars the chart gets one twelfth of (screen height - 300) per bar
                    // slot. For example, height 1500, 3 labels, 2 names and 2 series give 3 + 4 =
                    // 7 slots; 1200 > 100 × 7, so the height is 700 px. Otherwise it fills its
                    // parent.
                    if (MyTabHostActivity.screenHeigth-300 > (MyTabHostActivity.screenHeigth-300)/12 * (xVals.size() +(yCount.size() * yList.size()))) {
                        mChart.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ((MyTabHostActivity.screenHeigth-300) / 12) * (xVals.size() + (yCount.size() * yList.size()))));
                    } else {
                        mChart.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
                set.setColor(colors.get(k));
                //显示柱状图数字颜色
                set.setValueTextColor(colors.get(k));
                //显示柱状图数字颜色
                set.setValueTextColor(Color.BLACK);
                dataSets.add(set);
            }
            total.setVisibility(View.VISIBLE);
            // Region count is the number of x labels and the resource count is the truncated sum
            // over all series.
            total.setText("(共" + xList.size() + "地区" + (int) Total + "个资源)");
            BarData data = new BarData(xVals, dataSets);
            //数值格式化
            data.setValueFormatter(new LargeValueFormatter());
            //指定柱状图组之间的间距应该是多少组的宽度
            data.setGroupSpace(80);
            data.setValueTextSize(13f);
            // set data
            mChart.setData(data);
            //刷新图表
            mChart.invalidate();
        } else {
            // No series means nothing to draw; message 1 is queued and shows the no-data text
            // after the current message finishes.
            myHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        // Taps that come too quickly after the previous one are ignored, so one touch does not
        // open the query screen twice.
        if (!DoubleClickUtils.isFastClick()) {
            Log.i(tag, "Selected: " + e.toString() + ", dataSet: " + dataSetIndex);
            Log.v(tag, "=======Selected:" + e.getXIndex());
            Intent intent = new Intent();
            try {
                // Puts in orgId only when the tapped x index is inside the id array; an index past
                // its end adds no extra.
                JSONArray jsonArray = new JSONArray(idDataStr);
                for(int i = 0;i < jsonArray.length();i++){
                    if(i == e.getXIndex()){
                        String org = jsonArray.getString(i);
                        intent.putExtra("orgId",org);
                        Log.v(tag,"=======org:"+org);

                    }
                }
                JSONArray jsonArray1 = new JSONArray(indexData);
                for(int i = 0;i < jsonArray1.length();i++){
                    // The data set index picks the resource type, so a tap on series k sends the
                    // k-th resource type id.
                    if(i == dataSetIndex){
                        String resType = jsonArray1.getString(i);
                        intent.putExtra("resType",resType);
                        Log.v(tag,"=======resType:"+resType);
                    }
                }

            } catch (JSONException e1) {
                // After a parse failure the query screen still opens, with whatever extras were
                // added before the error.
                e1.printStackTrace();
            }
            intent.setClass(getActivity(),ResourceQueryActivity.class);
            startActivity(intent);
        }
    }
    @Override
    public void onNothingSelected() {
        Log.i(tag, "Nothing selected.");
    }

    @Override
    public void onDestroyView() {
        DismissDialog();
        // Drops pending results, so a reply that arrives after the view is destroyed never touches
        // the chart or text views.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
