/*
 * Fetches a JSONP chart description from the server on a worker thread and draws it as a
 * horizontal bar chart, one bar per category, sorted by count. The worker thread stores parts of
 * the reply in fields and posts message 1 (nothing to show) or 2 (data ready) to myHandler.
 * handleMessage then fills the title and total views and calls setData. setData joins names,
 * counts and org ids into OldTree rows, sorts them with MyComparator and hands them to the chart.
 * Tapping a bar opens PersonMonitorActivity with that bar's org id, and the loading dialog is
 * dismissed at the end of every handled message.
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
import com.valnetec.android.sco.manage.personmonite.PersonMonitorActivity;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlinePersonnelBarFragment extends Fragment implements OnChartValueSelectedListener {

    private HorizontalBarChart mChart;
    private String tag = "OnlinePersonnelBar";
    /**
     * Used once per view creation, from the worker thread, for the single GET request.
     */
    OKHttpCookieClientProxy proxy = new OKHttpCookieClientProxy();
    TextView barTitle,total;
    /**
     * These fields are written by the worker thread and read later in handleMessage and setData.
     * xDataStr and yDataStr hold raw JSON array text, and TextTotal is the userCount string shown
     * in the header.
     */
    String xDataStr,yDataStr,TextTotal;
    /**
     * data is the raw JSONP reply; idDataStr is the sco_data JSON array text, whose entries are
     * matched to category names by index in setData.
     */
    String data,idDataStr;
    JSONObject title;
    /**
     * Only one loading dialog is tracked; a new one replaces the field after the old one is
     * dismissed.
     */
    Dialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_barchart, container, false);
        barTitle = (TextView) view.findViewById(R.id.bar_title_text);
        total = (TextView) view.findViewById(R.id.bar_title_personAll);
        mChart = (HorizontalBarChart) view.findViewById(R.id.chart1);
        mChart.setOnChartValueSelectedListener(this);
        mChart.setDescription("");
        // Closes any dialog left from an earlier view creation before the field is overwritten
        // with a new one.
        DismissDialog();
        progressDialog = Loading.CreateLoadingDialog(getActivity(), getString(R.string.search_dialog));
        progressDialog.show();
        // The request runs off the main thread and touches no views; its results reach the UI only
        // through the fields above and a message to myHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // String.replace swaps every occurrence of "comm" in ApiService.base, so the final
                // URL depends on where that text appears in the base.
                String url = ApiService.base.replace("comm",
                        "online/charts/terminal_online_distribution_bar?callback=showOnlineBar&_=1453707296702");
                data = proxy.executeGet(url);
                Log.d(tag,"=========data:"+data);
                JSONObject datas = null;
                if(data != null) {
                    try {
                        // strip the JSONP callback wrapper
                        String str = data.substring(data.indexOf("(") + 1, data.lastIndexOf(")"));
                        Log.v(tag,"=========str:"+str);
                        datas = new JSONObject(str);
                        TextTotal  = datas.getString("userCount");
                        // getString returns the nested value's JSON text, which is then parsed
                        // again into an object or array.
                        title = new JSONObject(datas.getString("title"));
                        Log.d(tag,TextTotal+":TextTotal=========title:"+title.getString("text"));
                        JSONArray jsonArrayX = new JSONArray(datas.getString("xAxis"));
                        int x;
                        JSONObject temp;
                        // Each pass overwrites xDataStr, so only the "data" array of the last
                        // xAxis element is kept.
                        for (x = 0; x < jsonArrayX.length(); x++) {
                            temp = (JSONObject) jsonArrayX.get(x);
                            xDataStr = temp.getString("data");
                            Log.d(tag, "=========xDataStr:" + xDataStr);
                        }
                        // series and sco_data are kept as raw JSON text and only parsed in
                        // setData.
                        yDataStr = datas.getString("series");
                        idDataStr = datas.getString("sco_data");
                        Log.d(tag, "=========yDataStr:" + yDataStr);
                        // Message 2 goes out only after every field above has been read; a
                        // JSONException or a reply without parentheses sends message 1 instead.
                        myHandler.sendEmptyMessage(2);
                    } catch (JSONException | StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        myHandler.sendEmptyMessage(1);
                    }
                }
                else
                    myHandler.sendEmptyMessage(1);
            }
        }).start();
        // The chart styling below runs right after the thread starts. It does not wait for the
        // reply; the data arrives later through myHandler.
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
        l.setForm(Legend.LegendForm.SQUARE);
        l.setEnabled(false);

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

        //去掉表格坐标线
        mChart.getXAxis().setDrawAxisLine(false);
        //去掉右边坐标值
        mChart.getAxisRight().setEnabled(false);
        //去掉左边坐标值
        mChart.getAxisLeft().setEnabled(false);

        mChart.setDoubleTapToZoomEnabled(false);
        mChart.zoom(1f,0f, 0f, 0f);
        mChart.animateY(2500);
        return view;
    }

    public void DismissDialog() {
        if(progressDialog != null) {
            Log.v(tag,"===Dialog====dismiss==");
            progressDialog.dismiss();
        }
    }

    /**
     * The no-argument Handler built in this field initializer binds to the looper of the thread
     * that constructs the fragment. Message 1 shows the empty-state text, and message 2 renders
     * the data or falls back to the same empty state.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what == 1){
                // The no-data text is drawn with the chart's info paint, so enlarging it and
                // invalidating makes the new text visible on the empty chart.
                Paint p = mChart.getPaint(Chart.PAINT_INFO);
                p.setTextSize(Utils.convertDpToPixel(18f));
                p.setColor(Color.BLACK);
                mChart.setNoDataText("\u6ca1\u6709\u76f8\u5173\u6570\u636e");
                mChart.invalidate();
            }
            else if(msg.what == 2){
                Log.d(tag,xDataStr+"：xDataStr==22222=======yDataStr:"+yDataStr);
                // Brackets are removed only to test for an empty array. For example, "[]" becomes
                // "" and takes the empty-state branch, while ["A","B"] leaves "A","B" and is
                // drawn. A null xDataStr also becomes "" through defaultString.
                String xd = StringUtils.defaultString(xDataStr).replace("[", "").replace("]", "");
                Log.d(tag,xd+"：xd====33=====yDataStr:"+yDataStr);
                if(StringUtils.isNotBlank(xd)) {
                    Log.d(tag,xDataStr+"：xDataStr==44=======yDataStr:"+yDataStr);
                    try {
                        barTitle.setText(""+title.getString("text"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    total.setVisibility(View.VISIBLE);
                    // TextTotal is inserted unchanged as the userCount string from the reply.
                    total.setText("(共"+TextTotal+"人)");
                    setData();
                }
                else{
                    Paint p = mChart.getPaint(Chart.PAINT_INFO);
                    p.setTextSize(Utils.convertDpToPixel(18f));
                    p.setColor(Color.BLACK);
                    mChart.setNoDataText("\u6ca1\u6709\u76f8\u5173\u6570\u636e");
                    mChart.invalidate();
                }
            }

            // This runs after both message kinds, so the dialog closes on success and on failure.
            DismissDialog();
        }
    };


    /**
     * Parses the stored JSON text and builds one bar per category name. Each bar's value comes
     * from the flattened series values at the same index, and its attached OldTree carries the org
     * id used when the bar is tapped. Must run on the thread that owns mChart, after message 2 has
     * confirmed xDataStr is non-empty.
     */
    public void setData() {
        ArrayList<String> xList = (ArrayList<String>) GsonUtil.fromJson(xDataStr,
                new TypeToken<ArrayList<String>>() {}.getType());
        List<Map<String, Object>> yList = (List<Map<String, Object>>) GsonUtil.fromJson(yDataStr,
                new TypeToken<List<Map<String, Object>>>() {}.getType());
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

        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        Map<String,Object> yData = null;
        ArrayList<String> yValsd = new ArrayList<>();
        ArrayList<String> yorg = new ArrayList<>();
        List<OnlinePersonnelBarFragment.OldTree> list = new ArrayList<>();
        int xIndex = 0;

        Log.v(tag,"==============ySize:"+yList.size());
        // With an empty series list, nothing is drawn; the else branch posts message 1, which
        // shows the empty-state text and dismisses the dialog again.
        if(yList.size() >0) {
            // Values from every series are appended into one list in series order, and the
            // category loop below reads them by category index. After the loop, yData is the last
            // series, whose name labels the data set.
            for (int k = 0; k < yList.size(); k++) {
                yData = yList.get(k);
                Log.v(tag,"=====1=====yVals:"+yData.get("data"));
                List<Float> numData = (List<Float>) GsonUtil.fromJson("" + yData.get("data"),
                        new TypeToken<List<Float>>() {
                        }.getType());
                for (int i = 0; i < numData.size(); i++) {
                    Log.v(tag,"==============numData:"+String.valueOf(numData.get(i)));
                    // Values are kept as strings here and parsed back with Float.parseFloat when
                    // the rows are built.
                    yValsd.add(""+String.valueOf(numData.get(i)));
                }
            }

            int i;
            ArrayList<String> orgData = (ArrayList<String>) GsonUtil.fromJson(idDataStr,
                    new TypeToken<ArrayList<String>>() {
                    }.getType());

            for(i=0;i<orgData.size();i++){
                yorg.add(orgData.get(i));
            }
            // Builds exactly one OldTree per category, since the inner loop adds only when j
            // equals i. The name comes from xList, the count from yValsd at the same index, and
            // the org from yorg at that index, or "" when yorg is shorter. For example, names
            // [A,B,C] with org ids [o1,o2] give C an empty org.
            for(i=0;i<xList.size();i++) {

                if (yorg.size() > 0) {
                    if (yorg.size() > i) {
                        for (int j = 0; j < yorg.size(); j++) {
                            if (i == j)
                                list.add(new OnlinePersonnelBarFragment.OldTree(xList.get(i), Float.parseFloat(yValsd.get(i)),yorg.get(j)));
                        }
                    }
                    else {
                        list.add(new OnlinePersonnelBarFragment.OldTree(xList.get(i), Float.parseFloat(yValsd.get(i)), ""));
                    }
                }else {
                        list.add(new OnlinePersonnelBarFragment.OldTree(xList.get(i), Float.parseFloat(yValsd.get(i)), ""));
                }

                Log.v(tag,"==============xListName:"+xList.get(i));
            }
            Comparator comp = new OnlinePersonnelBarFragment.MyComparator();
            // Collections.sort is stable, so rows whose counts compare equal under MyComparator
            // keep their category order.
            Collections.sort(list,comp);
            ArrayList<BarEntry> yVals = new ArrayList<>();
            // Entries are numbered from 0 in sorted order, and xVals is filled in the same loop so
            // each label stays aligned with its bar. The OldTree is attached as the entry's data
            // for onValueSelected.
            for(OnlinePersonnelBarFragment.OldTree c : list) {
                Log.v(tag,""+c.getOrg()+":org======name:"+c.getName()+"======count:"+c.getCount());
                yVals.add(new BarEntry(c.getCount(), xIndex, c));
                xIndex++;
                xVals.add(c.getName());
            }
            Log.v(tag,yData.get("name")+"=========yVals:"+yVals);
            // The single data set is labelled with the last series' name taken from yData.
            BarDataSet set = new BarDataSet(yVals, "" + yData.get("name"));

            // With 12 or fewer rows (bars plus series), the height is one twelfth of (screenHeigth
            // - 300) per row, using integer division. For example, screenHeigth 1920 gives 1620 /
            // 12 = 135, so 5 rows give 675, which is under 1620. With 12 rows the height is 1620,
            // which is not below the limit, so MATCH_PARENT is used instead. Above 12 rows the
            // layout params are left unchanged.
            if (xVals.size() + yList.size() <= 12) {
                Log.v(tag, MyTabHostActivity.screenHeigth + ":screenHeigth======" + xVals.size() + yList.size() + "===22======heigth:" + ((MyTabHostActivity.screenHeigth - 300) / 12) * (xVals.size() + yList.size()));
                if (MyTabHostActivity.screenHeigth - 300 > ((MyTabHostActivity.screenHeigth - 300) / 12) * (xVals.size() + yList.size()))
                    mChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (((MyTabHostActivity.screenHeigth - 300) / 12) * (xVals.size() + yList.size()))));//控制MPandroidchart的高度
                else
                    mChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));//控制MPandroidchart的高度
            }

            set.setDrawValues(true);
            set.setValueTextColor(Color.BLACK);

            dataSets.add(set);
            Log.v(tag,"=========xVals:"+xVals);
            // The label list and the one data set are paired by index. LargeValueFormatter formats
            // the values printed beside each bar.
            BarData data = new BarData(xVals, dataSets);
            data.setGroupSpace(80f);
            data.setValueFormatter(new LargeValueFormatter());
            data.setValueTextSize(13f);
            mChart.setData(data);
            mChart.invalidate();
        }else
            myHandler.sendEmptyMessage(1);
    }
    /**
     * 点击选中 回调
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

        // Opens PersonMonitorActivity only when isFastClick returns false. The tapped bar's org id
        // is passed as "orgId" and is "" for categories with no sco_data entry. The cast holds
        // because setData attaches an OldTree to every entry.
        if (!DoubleClickUtils.isFastClick()) {

            Intent intent = new Intent();
            intent.putExtra("orgId",((OnlinePersonnelBarFragment.OldTree)e.getData()).getOrg());
            intent.setClass(getActivity(), PersonMonitorActivity.class);
            startActivity(intent);

            Log.i(tag, "Selected: " + e.toString() + ", dataSet: " + dataSetIndex);
            Log.v(tag,""+e.getVal()+"=======Selected:"+ e.getData().toString()+"======"+e.getXIndex());
            Log.v(tag,""+((OnlinePersonnelBarFragment.OldTree)e.getData()).getOrg()+":org====Name:"+((OnlinePersonnelBarFragment.OldTree)e.getData()).getName());

        }

    }

    /**
     * 点击背景 回调
     */
    @Override
    public void onNothingSelected() {
        // Clearing the selection only logs and starts nothing.
        Log.i("Activity", "Nothing selected.");
    }

    /**
     * One chart row joining a category name, its count and its org id. Instances are created in
     * setData and carried as BarEntry data to the click handler.
     */
    public class OldTree{
        private String name;
        private float count;
        private String org;

        public String getOrg() {
            return org;
        }

        public void setOrg(String org) {
            this.org = org;
        }

        public OldTree(String name, float count, String org){
            this.name = name;
            this.count = count;
            this.org = org;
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

    public class MyComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            OnlinePersonnelBarFragment.OldTree p1 = (OnlinePersonnelBarFragment.OldTree) o1;
            OnlinePersonnelBarFragment.OldTree p2 = (OnlinePersonnelBarFragment.OldTree) o2;
            Log.v(tag,"==MyComparator========count:"+(p2.getCount()-p1.getCount()));
            // Both counts are truncated to int before subtracting, so the order is ascending by
            // whole part. For example, 5.0 against 2.0 returns 3 and puts 2.0 first, while 3.7 and
            // 3.2 return 0 and count as equal.
            return (int)p1.getCount() - (int)p2.getCount();
        }
    }
}
