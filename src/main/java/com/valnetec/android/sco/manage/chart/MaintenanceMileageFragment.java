/*
 * Shows mileage per organization as a horizontal bar chart and opens a query screen for the
 * organization whose bar is tapped. onCreateView configures the chart, shows a loading dialog and
 * starts a worker thread that fetches a JSONP response, strips the callback wrapper and stores the
 * title, labels, series and organization ids in fields. The worker then posts message 2, or 1 on
 * any failure, to myHandler, which either shows the no-data text or calls setData. setData pairs
 * labels with values and organization ids into OldTree items, sorts them by value and builds the
 * bar data. Each bar carries its OldTree so onValueSelected can read its organization.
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
import com.valnetec.android.sco.maintaintask.QueryActivity;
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

public class MaintenanceMileageFragment extends Fragment
        implements OnChartValueSelectedListener {
    private HorizontalBarChart mChart;
    private String tag = "MaintenanceMileageFragment";
    TextView barTitle, total;
    String data, xDataStr, yDataStr, idDataStr;
    org.json.JSONObject title;
    Dialog progressDialog;
    OKHttpCookieClientProxy proxy = new OKHttpCookieClientProxy();
    /**
     * Finishes the load on the thread whose looper this handler is bound to, which is the thread
     * that created the fragment. Message 1 shows the no-data text and the unit label. Message 2
     * either draws the chart or shows the no-data text. Both paths end by dismissing the loading
     * dialog.
     */
    Handler myHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                Paint p = mChart.getPaint(Chart.PAINT_INFO);
                p.setTextSize(Utils.convertDpToPixel(18f));
                p.setColor(Color.BLACK);
                mChart.setNoDataText("没有相关数据");
                mChart.invalidate();
                total.setVisibility(View.VISIBLE);
            }else if (msg.what == 2){
                Log.d(tag,xDataStr+"：xDataStr==22222=======yDataStr:"+yDataStr);

                // xDataStr is JSON array text, so removing the brackets leaves a blank string for
                // an empty array, e.g. "[]" becomes "". An empty label list is therefore treated
                // as no data, and a null xDataStr becomes "" through defaultString.
                String xd = StringUtils.defaultString(xDataStr).replace("[","").replace("]","");
                Log.d(tag,xd+"：xd====33=====yDataStr:"+yDataStr);
                if (StringUtils.isNotBlank(xd)){
                    Log.d(tag,xDataStr+"：xDataStr==44=======yDataStr:"+yDataStr);
                    try {
                        // title was parsed by the worker before message 2 was posted. A missing
                        // "text" key skips the title and unit label, but setData still runs.
                        barTitle.setText(""+title.getString("text"));
                        total.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // setData reads xDataStr, yDataStr and idDataStr, which the worker wrote
                    // before posting this message.
                    setData();
                }else {
                    Paint p = mChart.getPaint(Chart.PAINT_INFO);
                    p.setTextSize(Utils.convertDpToPixel(18f));
                    p.setColor(Color.BLACK);
                    mChart.setNoDataText("没有相关数据");
                    mChart.invalidate();
                }
            }
            DismissDialog();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_barchart, container, false);
        barTitle = (TextView) view.findViewById(R.id.bar_title_text);
        total = (TextView) view.findViewById(R.id.bar_title_personAll);
        mChart = (HorizontalBarChart) view.findViewById(R.id.chart1);
        mChart.setOnChartValueSelectedListener(this);
        mChart.setDescription("");
        total.setText("(单位：公里)");
        // Closes any dialog left from an earlier view creation before progressDialog is replaced
        // with a new one.
        DismissDialog();
        progressDialog = Loading.CreateLoadingDialog(getActivity(), getString(R.string.search_dialog));
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
               // The mileage endpoint is formed by replacing "comm" in the base API address. The
               // callback parameter names the JSONP wrapper that is stripped below.
               String url = ApiService.base.replace("comm","track/charts/getMileageByOrg?callback=orgMileageBar&_=1460084638503");
                data = proxy.executeGet(url);
                Log.d(tag,"=========data:" + data);
                // A null body is reported as message 1, the same as a parse failure.
                if (data != null) {
                    try {
                        // the response is JSONP, so strip the callback wrapper
                        String  str = data.substring(data.indexOf("(") + 1,data.lastIndexOf(")"));
                        Log.v(tag,"=========str:" + str);
                        JSONObject datas = new JSONObject(str);
                        title = new JSONObject(datas.getString("title"));
                        JSONArray jsonArrayX = new JSONArray(datas.getString("xAxis"));
                        // Each xAxis entry overwrites xDataStr, so only the data array of the last
                        // entry is kept. An empty xAxis array leaves xDataStr as it was, which is
                        // null on first load.
                        for (int i = 0; i < jsonArrayX.length(); i++){
                            JSONObject temp = (JSONObject) jsonArrayX.get(i);
                            xDataStr = temp.getString("data");
                            Log.d(tag,"=========xDataStr:" + xDataStr);
                        }
                        // series and sco_data are kept as raw JSON text and parsed later by
                        // setData.
                        yDataStr = datas.getString("series");
                        idDataStr = datas.getString("sco_data");
                        Log.d(tag,"=========yDataStr:" + yDataStr);
                        // Sent only after every field parsed. A parse failure posts 1 instead,
                        // which also ends the dialog.
                        myHandler.sendEmptyMessage(2);
                    }catch (JSONException e) {
                        e.printStackTrace();
                        myHandler.sendEmptyMessage(1);
                    }catch (StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        myHandler.sendEmptyMessage(1);
                    }

                }else {
                    myHandler.sendEmptyMessage(1);
                }

            }
        }).start();

        // These settings are applied while the worker runs. Messages on the main looper are
        // handled only after onCreateView returns, so setData sees a configured chart.
        mChart.setDrawValueAboveBar(true);

        mChart.setPinchZoom(false);

        // An empty no-data text keeps the chart blank while loading. Message 1, or an empty label
        // list, later replaces it with visible text.
        mChart.setNoDataText("");

        mChart.setDrawBarShadow(false);
        mChart.setDrawGridBackground(false);

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        l.setForm(Legend.LegendForm.SQUARE);
        // The legend is configured and then disabled, so the settings above it have no visible
        // effect.
        l.setEnabled(false);


        XAxis xl = mChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawGridLines(false);
        xl.setSpaceBetweenLabels(0);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        mChart.getDefaultValueFormatter();
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setSpaceTop(15f);

        // The axis line and both value axes are hidden, leaving only the category labels and the
        // value text on the bars.
        mChart.getXAxis().setDrawAxisLine(false);
        mChart.getAxisRight().setEnabled(false);
        mChart.getAxisLeft().setEnabled(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.zoom(1f,0,0,0);
        mChart.animateY(2500);

        return view;
    }

    /**
     * Orders OldTree items ascending by count, truncating each count to int before subtracting.
     * For example, 3.7 and 3.2 compare equal and keep their input order, because Collections.sort
     * is stable.
     */
    public class MyComparator implements Comparator
    {
        public int compare(Object arg0, Object arg1)
        {
            OldTree user0 = (OldTree) arg0;
            OldTree user1 = (OldTree) arg1;

            Log.v(tag,"==MyComparator========count:"+(user1.getCount()-user0.getCount()));

            return (int) user0.getCount()-(int) user1.getCount();
        }
    }
    /**
     * Does nothing when no dialog exists or it is already hidden, so several paths can call it in
     * turn.
     */
    public void DismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            Log.v(tag, "===Dialog====dismiss==");
            progressDialog.dismiss();
        }
    }

    /**
     * Builds the bar data from the fields the worker filled. Values from every series are
     * concatenated in order into yValsd and matched to labels by position, so yValsd needs at
     * least as many entries as xList. Organization ids from sco_data are matched the same way,
     * with "" for labels past the end of that list. An empty series list posts message 1 instead
     * of drawing.
     */
    public void setData() {
        ArrayList<String> xList = GsonUtil.fromJson(xDataStr, new TypeToken<ArrayList<String>>(){}.getType());
        List<Map<String,Object>> yList = GsonUtil.fromJson(yDataStr, new TypeToken<List<Map<String,Object>>>(){}.getType());

        ArrayList<Integer> colors = new ArrayList<Integer>();

        // 添加演示需要的辨别颜色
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

        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
        ArrayList<String> xVals = new ArrayList<String>();

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();

        ArrayList<String> yValsd = new ArrayList<String>();
        ArrayList<String> yorg = new ArrayList<String>();
        List<OldTree> list = new ArrayList<OldTree>();

        Log.v(tag, "==============ySize:" + yList.size());
        Map<String,Object> yData = null;

        if (yList.size() > 0) {
            for (int k = 0; k < yList.size(); k++) {
                 yData = yList.get(k);
                Log.v(tag, "=====1=====yVals:" + yData.get("data"));
                // Gson read data as a generic list, so its toString form, e.g. "[12.0, 3.5]", is
                // parsed again into floats.
                List<Float> numData = GsonUtil.fromJson("" + yData.get("data"), new TypeToken<List<Float>>() {
                }.getType());
                for (int n = 0; n < numData.size(); n++) {
                    Log.v(tag, "==============numData:" + String.valueOf(numData.get(n)));
                    yValsd.add("" + String.valueOf(numData.get(n)));
                }
            }
            ArrayList<String> orgData = GsonUtil.fromJson(idDataStr, new TypeToken<ArrayList<String>>() {
            }.getType());

            for (int i = 0; i < orgData.size(); i++){
                yorg.add(orgData.get(i));
            }
                // xIndex counts bars after sorting, so bar positions follow the sorted order
                // rather than the server's order.
                int xIndex = 0;
                for (int i = 0; i < xList.size(); i++) {
                    if (yorg.size() > 0){
                        if (yorg.size() > i){
                            // The inner loop adds only when j equals i, which pairs label i with
                            // yorg.get(i). For example, with three ids, label 1 gets id 1 and
                            // label 4 gets "".
                            for (int j = 0; j < yorg.size(); j++){
                                if (i == j) {
                                    list.add(new OldTree(xList.get(i), Float.parseFloat(yValsd.get(i)), yorg.get(j)));
                                }
                            }
                        }else {
                            list.add(new OldTree(xList.get(i), Float.parseFloat(yValsd.get(i)), ""));
                        }
                    }else {
                        list.add(new OldTree(xList.get(i), Float.parseFloat(yValsd.get(i)), ""));
                    }
                    Log.v(tag, "==============xListName:" + xList.get(i));
                }
                MyComparator myComparator = new MyComparator();
                Collections.sort(list,myComparator);
                for (OldTree c : list) {
                    Log.v(tag, "======name:" + c.getName() + "======count:" + c.getCount());
                    // Each entry carries its OldTree as data, which onValueSelected casts back to
                    // read the organization id.
                    yVals.add(new BarEntry(c.getCount(), xIndex,c));
                    xIndex++;
                    xVals.add(c.getName());
                }

                // yData is the last series, so only that series' name is logged.
                Log.v(tag, yData.get("name") + "=========yVals:" + yVals);
                BarDataSet set = new BarDataSet(yVals, "");
                // with few bars, shrink the chart height so bars are not stretched
                if (xVals.size() + yList.size() <= 12) {
                    Log.v(tag, MyTabHostActivity.screenHeigth + ":screenHeigth======" + xVals.size() + yList.size() + "===22======heigth:" + (MyTabHostActivity.screenHeigth-300) / 12 * (xVals.size() + yList.size()));
                    // Height is (screenHeigth - 300) / 12 per slot, with the integer division done
                    // first, times labels plus series. For example, a 1500 px screen gives 100 px
                    // per slot, so 5 labels and 1 series give 600 px. At exactly 12 slots the
                    // product equals the full height, so the else branch uses MATCH_PARENT. Above
                    // 12 slots the layout params are left unchanged.
                    if (MyTabHostActivity.screenHeigth-300 > ((MyTabHostActivity.screenHeigth-300) / 12 * (xVals.size() + yList.size()))) {
                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (MyTabHostActivity.screenHeigth-300) / 12 * (xVals.size() + yList.size()));
                        mChart.setLayoutParams(linearParams);
                    } else {
                        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        mChart.setLayoutParams(frameParams);
                    }
                }

                set.setDrawValues(true);
                set.setValueTextColor(Color.BLACK);
                dataSets.add(set);
                Log.v(tag, yVals + "=========xVals:" + xVals);
                BarData data = new BarData(xVals, dataSets);
                data.setGroupSpace(80f);
                data.setValueTextSize(13);
                // The dialog is dismissed here before drawing. The handler's later DismissDialog
                // call then finds it hidden.
                DismissDialog();
                mChart.setData(data);
                mChart.invalidate();

            } else {
                myHandler.sendEmptyMessage(1);
            }
        }

    /**
     * One bar: the label shown on the axis, the mileage value, and the organization id passed on
     * when the bar is tapped.
     */
    public class OldTree{
        private String name;

        public String getOrg() {
            return org;
        }

        public void setOrg(String org) {
            this.org = org;
        }

        private String org;

        private float count;

        public OldTree(String name, float count,String org){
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
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        Log.i(tag, "Selected: " + e.toString() + ", dataSet: " + dataSetIndex);
        Intent intent = new Intent(getActivity(), QueryActivity.class);
        intent.putExtra("userId", "");
        intent.putExtra("userName", "");
        intent.putExtra("isQuery", true);
        intent.putExtra("startTime","");
        intent.putExtra("endTime","");
        intent.putExtra("organization",((OldTree)e.getData()).getOrg());
        intent.putExtra("organizationName","");
        startActivity(intent);
        Log.i(tag, "Selected: " + e.toString() + ", dataSet: " + dataSetIndex);
    }

    @Override
    public void onNothingSelected() {
        // Only logs; no state depends on a selection being cleared.
        Log.i("Activity", "Nothing selected.");
    }

}
