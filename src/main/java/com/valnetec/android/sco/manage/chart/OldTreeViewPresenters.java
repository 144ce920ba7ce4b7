/*
 * Fetches a statistics list over HTTP on a worker thread, turns the flat JSON rows into a map of
 * parent entries to their child lists, and builds bar chart data for either level. The worker
 * thread never touches views. It posts numbered messages to myHandler, which shows the no-data
 * text, reports completion to the View callback, updates the total label and resizes the charts
 * held in TroubleFragmentextends' static fields. TroubleFragmentextends.isfirst is shared state:
 * parsing sets it to false, and while it stays false getBarData labels bars with the parent
 * fields. A second-level chart can only be built after a parse has filled the map.
 */
package com.valnetec.android.sco.manage.chart;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.manage.OKHttpCookieClientProxy;
import com.valnetec.android.sco.utils.Loading;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OldTreeViewPresenters {


    private static final String TAG = "troubleF";
    private static final int REQUEST_GET_OLD_TREE = 285064;
    OKHttpCookieClientProxy proxy = new OKHttpCookieClientProxy();
    /**
     * Sum of the counts drawn at the first level. It is static, so every presenter instance shares
     * it, while totalright is per instance and sums the second level.
     */
    public static int totalleft = 0;
    public int totalright = 0;
    Dialog progressDialog;

    /**
     * A null view falls back to the no-op simpleView, so the handler can call mView at any time
     * without a null check.
     */
    public void setView(View view) {
        if (view == null) {
            this.mView = this.simpleView;
            return;
        }
        this.mView = view;
    }


    /**
     * Callbacks to the screen. onNetComplete is called only after a response parsed into at least
     * one row.
     */
    interface View {
        void showToast(String toast);

        void onNetComplete();
    }

    /**
     * Default View whose methods do nothing, used before a view is set or after it is cleared with
     * null.
     */
    private View simpleView = new View() {
        @Override
        public void showToast(String toast) {

        }

        @Override
        public void onNetComplete() {

        }
    };

    private View mView = simpleView;

    /**
     * Parent entities mapped to their child lists. OldTreeEntity does not override equals or
     * hashCode, so keys match by identity, and lookups need the exact instance created while
     * parsing.
     */
    private Map<OldTreeEntity, List<OldTreeEntity>> oldTreeEntityListMap = new HashMap<>();

    // what: 0 = show total, 1 = no data, 2 = request done, 3 = resize right chart, 4 = resize left chart
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 dismisses the loading dialog and replaces the left chart's empty-state
            // text with a larger black message; invalidate makes the chart redraw it.
            if (msg.what == 1) {

                DismissDialog();
                Paint p = TroubleFragmentextends.leftBarChart.getPaint(Chart.PAINT_INFO);
                p.setTextSize(Utils.convertDpToPixel(18f));
                p.setColor(Color.BLACK);
                TroubleFragmentextends.leftBarChart.setNoDataText("没有相关数据");
                TroubleFragmentextends.leftBarChart.invalidate();
            }else if (msg.what== 2) {
                DismissDialog();
                mView.onNetComplete();
            } else if (msg.what== 0) {
                TroubleFragmentextends.totalText.setVisibility(android.view.View.VISIBLE);
                // isfirst true means bars were built from the child fields, so the second-level
                // total is shown; otherwise the first-level total is shown.
                if(TroubleFragmentextends.isfirst){
                    TroubleFragmentextends.totalText.setText("(共"+totalright+"个信息)");
                }else{
                   TroubleFragmentextends.totalText.setText("(共"+totalleft+"个信息)");
                }

            }else if (msg.what== 3) {
                // Height is (screenHeigth - 300) / 12 per bar in integer steps, and counts above
                // 12 leave the layout as it is. With screenHeigth 1900 the step is 133, so 5 bars
                // give 665 pixels. 12 bars give 1596, still below 1600, so that is used too. With
                // screenHeigth 1500 the step is 100, so 12 bars give exactly 1200 and fall to
                // FILL_PARENT.
                if(msg.arg1<=12){
                    Log.v(TAG,MyTabHostActivity.screenHeigth+":screenHeigth======"+msg.arg1+"===22======heigth:"+(MyTabHostActivity.screenHeigth-300)/12*msg.arg1);
                    if((MyTabHostActivity.screenHeigth-300)>(MyTabHostActivity.screenHeigth-300)/12*msg.arg1){
                        TroubleFragmentextends.rightBarChart.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (MyTabHostActivity.screenHeigth-300)/12*msg.arg1));
                    }else{
                        TroubleFragmentextends.rightBarChart.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                    }


                }
            } else if (msg.what== 4) {
                // Same sizing rule as message 3, applied to the left chart. arg1 is the number of
                // parents from the last parse.
                if(msg.arg1<=12){
                    Log.v(TAG,MyTabHostActivity.screenHeigth+":screenHeigth======"+msg.arg1+"===22======heigth:"+(MyTabHostActivity.screenHeigth-300)/12*msg.arg1);
                    if((MyTabHostActivity.screenHeigth-300)>(MyTabHostActivity.screenHeigth-300)/12*msg.arg1){
                        TroubleFragmentextends.leftBarChart.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (MyTabHostActivity.screenHeigth-300)/12*msg.arg1));
                    }else{
                        TroubleFragmentextends.leftBarChart.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                    }


                }
            }
        }
    };

    public void onCreate() {
    }

    public void onDestroy() {

    }
    /**
     * Does nothing when there is no dialog or it is no longer showing, so callers can invoke it
     * repeatedly.
     */
    public void DismissDialog() {
        if (progressDialog != null&&progressDialog.isShowing()) {
            Log.v(TAG, "===Dialog====dismiss==");
            progressDialog.dismiss();
        }
    }
    /**
     * Any earlier dialog is dismissed first, so only one loading dialog is referenced at a time.
     * The request runs off the UI thread, and results come back only as handler messages. A null
     * response or a JSONException posts message 1, the no-data text.
     */
    public void sendGetOldTreeDataNetRequest(Context pMContext) {
        // Dismissing before creating keeps the field from dropping a reference to a dialog that is
        // still on screen.
        DismissDialog();
        progressDialog = Loading.CreateLoadingDialog(pMContext,
                pMContext.getString(R.string.search_dialog));
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // String.replace swaps every occurrence of "comm" in the base URL, not just one
                // path segment.
                String url = ApiService.base.replace("comm", "hidden/hidden_statistic_terminal");
                String data = proxy.executePosts(url);
                Log.d(TAG,"=========data:"+data);
                if (data != null) {
                    try {
                        dealWithData(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        myHandler.sendEmptyMessage(1);
                    }
                } else {
                    myHandler.sendEmptyMessage(1);
                }
            }
        }).start();
    }
    /**
     * Rows with four keys start a new parent (c1, c2) and its first child (c3, c4). Rows with two
     * keys add another child (c3, c4) to the latest parent. Rows with any other key count are
     * skipped.
     */
    private void dealWithData(String data) throws JSONException {
        // Clearing first means each response replaces the previous tree instead of adding to it.
        oldTreeEntityListMap.clear();
        OldTreeEntity currentEntity = null;

        // Setting isfirst to false makes the next getBarData call and the message 0 label use the
        // first-level fields and total.
        TroubleFragmentextends.isfirst=false;
        JSONArray jsonArray = new JSONArray(data);
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject singleRow = (JSONObject) jsonArray.get(i);
                Log.v(TAG,"=========singleRow："+singleRow.toString());
                if (singleRow.length() == 4) {

                    // Only the text before the first "|" is kept as the parent label: "A|B"
                    // becomes "A".
                    if(singleRow.getString("c1").contains("|")){
                        String c1 = singleRow.getString("c1").split("\\|")[0];
                        Log.v(TAG, "===========c1:"+c1);
                        currentEntity = new OldTreeEntity(c1,
                                Integer.parseInt(singleRow.getString("c2")),
                                null, 0);
                    }else{
                        currentEntity = new OldTreeEntity(singleRow.getString("c1"),
                                Integer.parseInt(singleRow.getString("c2")),
                                null, 0);
                    }
                        List<OldTreeEntity> tmpList = new ArrayList<>();
                        tmpList.add(new OldTreeEntity(null, 0, singleRow.getString("c3"),
                                Integer.parseInt(singleRow.getString("c4"))));
                        // Each parent gets its own list, seeded with the child carried on the same
                        // row.
                        oldTreeEntityListMap.put(currentEntity, tmpList);

                } else if (singleRow.length() == 2) {

                    // A two-key row before any four-key row stops parsing at once. No handler
                    // message is posted for this response, so the loading dialog is not dismissed
                    // here.
                    if (currentEntity == null) {
                        Log.e(TAG, "currentEntiry is null");
                        return;
                    }
                    oldTreeEntityListMap.get(currentEntity).add(new OldTreeEntity(null, 0, singleRow.getString("c3"),
                            Integer.parseInt(singleRow.getString("c4"))));
                }
            }


            // Message 2 (dismiss and notify the view) is queued before message 4, so the handler
            // runs them in that order.
            myHandler.sendEmptyMessage(2);
            {
                Message message = new Message();
                message.what = 4;
                message.arg1 = oldTreeEntityListMap.size();
                myHandler.sendMessage(message);
            }


        } else {
            Log.v(TAG,"==1==没有相关数据=====");
            myHandler.sendEmptyMessage(1);
            Log.v(TAG,"=2===没有相关数据=====");
        }

    }

    /**
     * The entry and label lists are passed in empty. Colors from five ColorTemplate palettes plus
     * holo blue are joined in order, and the data set cycles through them.
     */
    public PieData getFirstLevelPieData() {
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        ArrayList<String> xVals = new ArrayList<String>();
        // IMPORTANT: In a PieChart, no values (Entry) should have the same
        // xIndex (even if from different DataSets), since no values can be
        // drawn above each other.
        PieDataSet dataSet = new PieDataSet(yVals1, "Election Results");

        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(5f);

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

        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);

        return data;
    }

    public BarData getFirstLevelBarData() {
        // The static total is reset here because getBarData only adds to it.
        totalleft=0;
        return getBarData(oldTreeEntityListMap.keySet());
    }

    /**
     * The same routine serves both levels. isfirst decides whether each entity's c1/c2 or c3/c4
     * become the label and count. Items are sorted by count, the level's total is accumulated, and
     * the bar data is returned while resize and label messages are queued.
     */
    private BarData getBarData(Collection<OldTreeEntity> collection) {


        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        List<String> xVals = new ArrayList<String>();

        int i = 0;

        List<troubleData> list=new ArrayList<>();
        for (OldTreeEntity oldTreeEntity : collection) {
            if (TroubleFragmentextends.isfirst) {
                Log.v(TAG,oldTreeEntity.getC3() + "==getBarData========c4:" + oldTreeEntity.getC4());
                list.add( new troubleData(oldTreeEntity.getC3(), Integer.valueOf(oldTreeEntity.getC4()),oldTreeEntity));
            }else{
                Log.v(TAG, oldTreeEntity.getC1() + "===getBarData=======c2:" + oldTreeEntity.getC2());
                if (StringUtils.isNotBlank(""+oldTreeEntity.getC2())) {
                    list.add( new troubleData(oldTreeEntity.getC1(), Integer.valueOf(oldTreeEntity.getC2()),oldTreeEntity));
                }
            }
        }

        // MyComparator sorts ascending. Counts 7, 2 and 5 become bars at x indexes 0, 1 and 2 with
        // values 2, 5 and 7.
        MyComparator myComparator=new MyComparator();
        Collections.sort(list,myComparator);
        for(troubleData mtroubleData:list){
            if (TroubleFragmentextends.isfirst) {
                totalright+=mtroubleData.getCount();
            }else{
                totalleft+=mtroubleData.getCount();
            }
            Log.v(TAG,"======name:"+mtroubleData.getName()+"======count:"+mtroubleData.getCount());
            // Each bar carries its source entity as data, which is the instance
            // getSecondLevelBarData needs as a map key.
            yVals1.add(new BarEntry(Integer.valueOf(mtroubleData.getCount()),i, mtroubleData.getOldTreeEntity()));
            i++;
            xVals.add(mtroubleData.getName());
        }


        {
            // Message 3 always resizes the right chart, with arg1 being the number of items passed
            // in, whichever level is being built.
            Message message = new Message();
            message.what = 3;
            message.arg1 = collection.size();
            myHandler.sendMessage(message);
        }

        // Queued after the totals are summed, so the handler shows the updated figure.
        myHandler.sendEmptyMessage(0);

        // create a dataset and give it a type
        BarDataSet set1 = new BarDataSet(yVals1, "");

        set1.setColors(ColorTemplate.VORDIPLOM_COLORS);

        set1.setDrawValues(true);
        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        // create a data object with the datasets
        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(13f);
        data.setValueTextColor(Color.BLACK);
        // LargeValueFormatter shortens large values with magnitude suffixes in the bar labels.
        data.setValueFormatter(new LargeValueFormatter());

        return data;
    }

    /**
     * entity must be a key from the last parse, the same instance, because the map compares keys
     * by identity.
     */
    public BarData getSecondLevelBarData(OldTreeEntity entity) {
        totalright=0;
        return getBarData(oldTreeEntityListMap.get(entity));
    }

    /**
     * A parent uses c1 and c2, with c3 null and c4 0. A child uses c3 and c4, with c1 null and c2
     * 0.
     */
    public static class OldTreeEntity {
        private String c1;
        private int c2;
        private String c3;
        private int c4;

        public OldTreeEntity(String c1, int c2, String c3, int c4) {
            this.c1 = c1;
            this.c2 = c2;
            this.c3 = c3;
            this.c4 = c4;
        }

        public String getC1() {
            return c1;
        }

        public void setC1(String c1) {
            this.c1 = c1;
        }

        public int getC2() {
            return c2;
        }

        public void setC2(int c2) {
            this.c2 = c2;
        }

        public String getC3() {
            return c3;
        }

        public void setC3(String c3) {
            this.c3 = c3;
        }

        public int getC4() {
            return c4;
        }

        public void setC4(int c4) {
            this.c4 = c4;
        }
    }

    /**
     * Inner, non-static class pairing a bar label and count with its source entity, so sorting
     * keeps the three together.
     */
    public class troubleData{
        private String name;
        private int count;
        private OldTreeEntity oldTreeEntity;

        public troubleData(String name, int count, OldTreeEntity oldTreeEntity) {
            this.name = name;
            this.count = count;
            this.oldTreeEntity = oldTreeEntity;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public OldTreeEntity getOldTreeEntity() {
            return oldTreeEntity;
        }

        public void setOldTreeEntity(OldTreeEntity oldTreeEntity) {
            this.oldTreeEntity = oldTreeEntity;
        }
    }
    /**
     * Raw Comparator ordering troubleData by count, smallest first. It casts both arguments, so
     * any other element type throws ClassCastException.
     */
    public class MyComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            troubleData troubleData1=(troubleData)lhs;
            troubleData troubleData2=(troubleData)rhs;
            Log.v(TAG,"==MyComparator========count:"+(troubleData2.getCount()-troubleData1.getCount()));
            return (troubleData1.getCount())-(troubleData2.getCount());
        }
    }
}
