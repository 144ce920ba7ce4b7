/*
 * Fetches organization maintenance chart data over HTTP on a worker thread, strips the callback
 * wrapper, and keeps the title, legend, x-axis categories and series in fields as raw JSON text.
 * It then posts a message to a Handler on the UI thread. That Handler either shows a "no data"
 * text or calls setData, which parses the stored text with Gson and builds one colored bar data
 * set per series for the horizontal bar chart. The loading dialog is shown before the worker
 * starts and is dismissed after the Handler processes any message. The worker writes the shared
 * fields before it sends its message, and the Handler reads them afterwards.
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
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationFragment extends Fragment implements OnChartValueSelectedListener {
	private HorizontalBarChart mChart; 
	private String tag = "organizationProFragment";
	OKHttpCookieClientProxy proxy = new OKHttpCookieClientProxy();
	/**
	 * data holds the raw response text; legends holds the legend's "data" array as JSON text,
	 * later parsed into one label per data set.
	 */
	String data,legends;
	JSONObject title;
	/**
	 * xDataStr keeps only the last xAxis entry's "data" array text; yDataStr is the whole series
	 * array text.
	 */
	String xDataStr,yDataStr;
	TextView total,barTitle;
	Dialog progressDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_barchart, container,false);
		
		barTitle = (TextView) view.findViewById(R.id.bar_title_text);
		total = (TextView) view.findViewById(R.id.bar_title_personAll);
		mChart = (HorizontalBarChart) view.findViewById(R.id.chart1);
		mChart.setOnChartValueSelectedListener(this);
		
		mChart.setDescription("");
		
		// Closes any loading dialog left over from an earlier view creation before a new one
		// replaces the reference.
		DismissDialog();
		progressDialog = Loading.CreateLoadingDialog(getActivity(), getString(R.string.search_dialog));
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// String.replace swaps every occurrence of "comm" in the base URL; the reply is
				// expected to come back wrapped in the named callback, which is stripped below.
				String url = ApiService.base.replace("comm", "maintenancePlan/charts/getOrgMaintenance?callback=orgWorkBar&_=1461207446925");
				data = proxy.executeGet(url);
				Log.d(tag, "=========data:"+data);
				if (data != null) {
					try {
						// Keeps the text between the first "(" and the last ")", so
						// orgWorkBar({...}) yields {...}; if there is no ")", lastIndexOf gives -1
						// and substring throws, which is caught below and reported as failure.
						String str = data.substring(data.indexOf("(") + 1, data.lastIndexOf(")"));
						Log.d(tag, "=========str:"+str);
						JSONObject datas = new JSONObject(str);
						title = new JSONObject(datas.getString("title"));
						Log.d(tag, "=========title:"+title.getString("text"));
						JSONObject lend = new JSONObject(datas.getString("legend"));
						legends = lend.getString("data");
						
						JSONArray jsonX = new JSONArray(datas.getString("xAxis"));
						if (jsonX.length() > 0) {
	        				// Each pass overwrites xDataStr, so with several xAxis entries only
	        				// the last one's categories are charted; an empty array leaves the
	        				// previous value, null on first load.
	        				for (int i = 0; i < jsonX.length();i++) {
	        					JSONObject temp = (JSONObject) jsonX.get(i);
	        					xDataStr = temp.getString("data");
	        					Log.v(tag, "=========xDataStr:"+xDataStr);
	        				}
						}
						
						String series = datas.getString("series");
						yDataStr = series;
						Log.d(tag, "=========yDataStr:"+yDataStr);
						// Message 2 means the fields were filled; message 1 covers a null response
						// or any parse failure.
						myHandler.sendEmptyMessage(2);
					} catch (JSONException | StringIndexOutOfBoundsException e) {
						e.printStackTrace();
						myHandler.sendEmptyMessage(1);
					}
				} else {
					myHandler.sendEmptyMessage(1);
				}
			}
		}).start();
		
		// Styling runs right away while the fetch is still in flight, because the worker only
		// posts a message and never touches the chart.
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
		xl.setDrawGridLines(false);//除去x轴的网格线
		xl.setSpaceBetweenLabels(2);//x轴坐标之间的分行间隔

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		leftAxis.setSpaceTop(15f); // 设置y轴顶部的位置和最高值的图之间的空间百分比相对于完整范围。

		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setDrawGridLines(false);//除去y轴的网格线
		rightAxis.setSpaceTop(15f);
		
		mChart.getXAxis().setDrawAxisLine(false);//不显示x坐标轴线
		mChart.getAxisRight().setEnabled(false);//除去右边y轴
		mChart.getAxisLeft().setEnabled(false);//除去左边y轴
		
		mChart.setDoubleTapToZoomEnabled(false);//禁止双击
		mChart.getAxisRight().setEnabled(false);
		// Scale factors of 1 on both axes leave the current zoom unchanged.
		mChart.zoom(1.0f,0,0,0);
		
		mChart.animateY(2500);
		
		return view;
	}
	
	/**
	 * Does nothing when no dialog was created or it is already hidden, so it can be called at any
	 * time.
	 */
	public void DismissDialog(){
		if (progressDialog != null && progressDialog.isShowing()) {
			Log.v(tag, "===Dialog====dismiss==");
			progressDialog.dismiss();
		} 
	}
	
	/**
	 * Built without a Looper argument, so it binds to the thread that creates the fragment, and
	 * chart and view updates run there.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				// The no-data message is drawn with the chart's info paint, enlarged to 18dp and
				// set to black.
				Paint p = mChart.getPaint(Chart.PAINT_INFO);
				p.setTextSize(Utils.convertDpToPixel(18f));
				p.setColor(Color.BLACK);
				mChart.setNoDataText("没有相关数据");
				mChart.invalidate();
			}else if(msg.what==2){
				Log.d(tag, xDataStr+"：xDataStr==22222=======yDataStr:"+yDataStr);
				// Brackets are stripped only to test for emptiness, so "[]" becomes "" and leads
				// to the no-data branch.
				String xd = xDataStr == null ? "" : xDataStr.replace("[", "").replace("]", "");;
				String yd = yDataStr.replace("[", "").replace("]", "");
				if (StringUtils.isNotBlank(xd) && StringUtils.isNotBlank(yd)) {
					try {
						// A missing title only logs; the chart is still built.
						barTitle.setText(""+title.getString("text"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					setData(); 
				} else {
					Paint p = mChart.getPaint(Chart.PAINT_INFO);
					p.setTextSize(Utils.convertDpToPixel(18f));
					p.setColor(Color.BLACK);
					mChart.setNoDataText("没有相关数据");
					mChart.invalidate();
				}
			}
			DismissDialog();
		};
	};

	/*
	 * Y轴 数据动态改变，柱子的长度变化
	 */
	public void setData() {
		// Gson turns the stored text into category labels, legend labels, and series maps that
		// each carry a "data" array.
		ArrayList<String> xList = GsonUtil.fromJson(xDataStr, new TypeToken<ArrayList<String>>() {
		}.getType());
		ArrayList<String> yCount = GsonUtil.fromJson(legends, new TypeToken<ArrayList<String>>() {
		}.getType());
		List<Map<String, Object>> yList = GsonUtil.fromJson(yDataStr, new TypeToken<List<Map<String, Object>>>() {
		}.getType());
		
		// Palettes are appended in order; data set i takes colors.get(i), so the series count must
		// stay within this list's size.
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

		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < xList.size(); i++) {
			xVals.add(xList.get(i));
			Log.v(tag, "==============xList:"+xList.get(i));
		}
		Log.v(tag, "==============xList-size:"+xList.size());
		// Category grid lines stay off from the initial setup unless there are at least two
		// categories.
		if(xList.size()>1){
			mChart.getXAxis().setDrawGridLines(true);
		}

		ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();

		for (int i = 0; i < yList.size(); i++) {
			Map<String, Object> yData = yList.get(i);
			Log.v(tag, "=====1=====yVals:"+yData.get("data"));
			// The series' "data" value is turned back into text by concatenation and parsed again
			// as a list of floats.
			List<Float> numData = GsonUtil.fromJson(yData.get("data")+"", new TypeToken<List<Float>>() { }.getType());
			ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
			
			// Entries are capped at the shorter of categories and values; with 3 categories and 5
			// values only the first 3 values become bars, each at x index j.
			if (xVals.size() < numData.size()) {// 当y轴的坐标个数大于x轴的时
				for (int j = 0; j < xVals.size(); j++) {
					yVals.add(new BarEntry(numData.get(j), j));
					Log.v(tag, "=========numData:"+numData.get(j)+"");
				}
			} else {
				for (int j = 0; j < numData.size(); j++) {
					yVals.add(new BarEntry(numData.get(j), j));
					Log.v(tag, "=========numData:"+numData.get(j)+"");
				}
			}

			BarDataSet set;
			Log.v(tag, yData.get("name")+"=========name:"+yCount.toString());
			// The label comes from the legend list at the same index as the series, so a non-empty
			// legend needs at least one entry per series.
			if(yCount.size()>0){
				set = new BarDataSet(yVals, yCount.get(i).toString());
			}else{
				set = new BarDataSet(yVals, "");
			}
			
			// When categories plus legend count × series count is at most 12 rows, the chart
			// height is set to that many twelfths of (screenHeigth − 300), using integer division.
			// For example, a height of 1500 gives 100 per row, and 3 categories with 2 legends and
			// 2 series give 7 rows, or 700. At exactly 12 rows the test is not strictly smaller,
			// so MATCH_PARENT is used instead.
			if(((xVals.size()+(yCount.size()*(yList.size()))) <= 12)){
				Log.v(tag, MyTabHostActivity.screenHeigth+":screenHeigth======"+xVals.size()+((yCount.size())*(yList.size()))+"===22======heigth:"+(((MyTabHostActivity.screenHeigth-300)/12)*(xVals.size()+yList.size())));
				if((MyTabHostActivity.screenHeigth-300)>(((MyTabHostActivity.screenHeigth-300)/12)*(xVals.size()+((yCount.size())*(yList.size()))))){
					mChart.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, ((MyTabHostActivity.screenHeigth-300)/12)*(xVals.size()+((yCount.size())*(yList.size())))));
				}else{
					mChart.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				}
			}
			
			set.setColor(colors.get(i));
			set.setValueTextColor(colors.get(i));
			// This later call replaces the series color, so value labels end up black.
			set.setValueTextColor(Color.BLACK);
			set.setValueTextSize(10f);
			dataSets.add(set);
		}
		Log.v(tag, "=========dataSets:"+dataSets.size());
		total.setVisibility(View.VISIBLE);
		total.setText("(单位：个)");
		// LargeValueFormatter abbreviates values on the bars, for example 1500 shown as 1.5k.
		BarData data = new BarData(xVals, dataSets);
		data.setValueFormatter(new LargeValueFormatter());

		mChart.setData(data);
		// Invalidate redraws the chart with the new data.
		mChart.invalidate();
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
		Log.i("Activity", "Selected: " + e.toString() + ", dataSet: " + dataSetIndex);
	};

	@Override
	public void onNothingSelected() {
		Log.i("Activity", "Nothing selected.");
	};

}
