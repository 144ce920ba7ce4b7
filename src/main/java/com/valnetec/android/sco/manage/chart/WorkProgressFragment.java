/*
 * Shows maintenance progress as a horizontal stacked bar chart, one bar per category, with a
 * completed segment and an uncompleted segment. onCreateView shows a loading dialog, sends request
 * 1202 ("getMaintenance") with the user's company and organization ids through ApiService, and
 * configures the chart. getDatas takes the JSON reply and stores its label, legend and series
 * strings in fields; setDataX and setData then turn them into bar entries, or noData shows a
 * placeholder text. The dialog field is shared, and each path that ends loading dismisses it.
 */
package com.valnetec.android.sco.manage.chart;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.StackView;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.entity.NetCommand;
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
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkProgressFragment extends Fragment implements OnChartValueSelectedListener{
	public static int REQUEST_MANTENANCE_SCHEDULE_LIST = 1202;
	private String tag = "WorkProgressFragment";
	StackView pp;
	TextView barTitle, total;
	private HorizontalBarChart mChart;
	OKHttpCookieClientProxy proxy = new OKHttpCookieClientProxy();
	Dialog progressDialog;
	/**
	 * xDataStr holds the reply's "yAxis" array, used here as the category labels; yDataStr holds
	 * its "series" array of {name, data} objects.
	 */
	String xDataStr,yDataStr,data;
	/**
	 * Only the first two legend names are used: they decide which series fills the completed
	 * segment and which fills the uncompleted one.
	 */
	JSONArray legend;
	float Xcount=0,Ycount=0;
	private ApiService apiService = new ApiService();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_barchart, container,false);
		barTitle = (TextView) view.findViewById(R.id.bar_title_text);
		total = (TextView) view.findViewById(R.id.bar_title_personAll);
		mChart = (HorizontalBarChart) view.findViewById(R.id.chart1);
		total.setVisibility(View.GONE);
		mChart.setOnChartValueSelectedListener(this);
		mChart.setDescription("");
		Xcount=0;
		Ycount=0;
		// Closes a dialog left from an earlier onCreateView before the field is replaced;
		// otherwise the old dialog would stay on screen with no reference to it.
		DismissDialog();
		progressDialog = Loading.CreateLoadingDialog(getActivity(),
				getString(R.string.search_dialog));
		progressDialog.show();
		// 请求维护进度数据
		getNetCommand();
		mChart.setDrawValueAboveBar(true);// 数值绘制在柱子上方
		mChart.setPinchZoom(false);
		// An empty no-data text keeps the chart blank while the request is pending; noData later
		// replaces it with a visible message.
		mChart.setNoDataText("");
		// draw shadows for each bar that show the maximum value
		mChart.setDrawBarShadow(false);
		mChart.setDrawGridBackground(false);
		Legend l = mChart.getLegend(); // 颜色说明
		l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		l.setFormSize(9f);
		l.setTextSize(11f);
		l.setXEntrySpace(4f);
		l.setWordWrapEnabled(true);
		l.setForm(Legend.LegendForm.SQUARE);
		l.setEnabled(true); // 设置是否显示颜色说明
		XAxis xl = mChart.getXAxis(); // 设置X轴底部的样式
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl.setDrawGridLines(false);
		xl.setSpaceBetweenLabels(2);
		YAxis leftAxis = mChart.getAxisLeft(); // 左侧Y轴
		leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART); // 标签样式
		leftAxis.setSpaceTop(15f); // 设置y轴顶端空白点的大小
		YAxis rightAxis = mChart.getAxisRight(); // 右侧Y轴
		rightAxis.setDrawGridLines(false);
		rightAxis.setSpaceTop(15f); // 设置y轴顶端空白点的大小
		mChart.getXAxis().setDrawAxisLine(false);
		mChart.getAxisRight().setEnabled(false);
		mChart.getAxisLeft().setEnabled(false);
		mChart.setDoubleTapToZoomEnabled(false);
		mChart.zoom(1f, 0f, 0, 0);
		mChart.animateY(2500); // 操作动画
		return view;
	}

	/**
	 * Reads ScoGlobal.userData, so user data must be loaded before this runs; the id map is
	 * serialized to JSON and sent as the command's payload.
	 */
	public void getNetCommand() {
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
		cmdMap.put("orgId", ScoGlobal.userData.getOrganizationId());
		String json = GsonUtil.toJson(cmdMap);
		Log.v(tag, "=========json:" + json.toString());
		NetCommand netCommand = new NetCommand(REQUEST_MANTENANCE_SCHEDULE_LIST,
				"getMaintenance", json);
		apiService.execute(netCommand);

	}

	/**
	 * A null or blank reply shows the no-data text. If any of "yAxis", "legend" or "series" is
	 * missing, a JSONException is only printed, and the chart stays blank.
	 */
	public void getDatas(String str) {
		DismissDialog();
		if (StringUtils.isNotBlank(str)) {
			try {
				Log.d(tag, "=========str:" + str);
				JSONObject datas = new JSONObject(str);
				xDataStr = datas.getString("yAxis");
				Log.v(tag, "=========xDataStr:" + xDataStr);
				Log.d(tag, "=========legend:"+datas.getString("legend"));
				legend = new JSONArray(datas.getString("legend"));
				yDataStr = datas.getString("series");
				Log.d(tag, "=========yDataStr:" + yDataStr);
				setDataX();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			noData();
		}
	}

	/**
	 * Safe to call repeatedly, and a no-op before the first dialog exists.
	 */
	public void DismissDialog() {
		if (progressDialog != null) {// 不为空的时候才dismiss
			Log.v(tag, "===Dialog====dismiss==");
			progressDialog.dismiss();
		}
	}

	// Y轴
	public void setDataX() {
		Log.d(tag, xDataStr + "：xDataStr==22222=======yDataStr:" + yDataStr);
		// Only the label string is checked here; an empty series array still goes on to setData.
		if (StringUtils.isNotBlank(xDataStr)) {
			setData();
		} else {
			noData();
		}
	}

	public void noData() {
		// Enlarges the info paint to 18dp and sets it to black so the message is readable, then
		// invalidate redraws the chart with it.
		Paint p = mChart.getPaint(Chart.PAINT_INFO);
		p.setTextSize(Utils.convertDpToPixel(18f));
		p.setColor(Color.BLACK);
		mChart.setNoDataText("没有相关数据");
		mChart.invalidate();
	}

	public void setData() {
		ArrayList<String> xList = (ArrayList<String>) GsonUtil.fromJson(xDataStr,
				new TypeToken<ArrayList<String>>() {
				}.getType());
		List<Map<String, Object>> yList = (List<Map<String, Object>>) GsonUtil.fromJson(yDataStr,
				new TypeToken<List<Map<String, Object>>>() {
				}.getType());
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
		// An empty label list gets the no-data text instead of an empty chart.
		if (xList.size() > 0) {
			barTitle.setText("维护进度状况");
			ArrayList<String> xVals = new ArrayList<String>();
			Log.v(tag, "==============xList:" + xList.size());
			for (int i = 0; i < xList.size(); i++) {
				xVals.add(xList.get(i).toString());
				Log.v(tag,
						"====1==========xVals:" + xList.get(i).toString());
			}
			float Total = 0;
			ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
			ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
			ArrayList<Integer> complete = new ArrayList<Integer>();
			ArrayList<Integer> noComplete = new ArrayList<Integer>();
			ArrayList<String> legends = new ArrayList<String>();
			if(legend.length()>0){
				for (int i = 0; i <legend.length(); i++) {
					try {
						legends.add(legend.getString(i));
						Log.v(tag,
								i+"=========legend:" + legend.getString(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			String com1 = null, can = null;
			// Values are appended in series order, so value i of a series lines up with label i.
			for (int k = 0; k < yList.size(); k++) {
				Map<String, Object> yData = yList.get(k);
				Log.v(tag, yData.get("name")
						+ "=====1=====yVals:" + yData.get("data"));
				List<Integer> numData = (List<Integer>) GsonUtil.fromJson(
						"" + yData.get("data"),
						new TypeToken<List<Integer>>() {
						}.getType());
				for (int i = 0; i < numData.size(); i++) {
					// 总和

					Total = numData.get(i) + Total;
					Log.v(tag, "=====1=====numData:"
							+ String.valueOf(numData.get(i)));
					// The series named like legends[0] fills complete and the one named like
					// legends[1] fills noComplete; a series matching neither is not drawn.
					if (legends.get(0).equals(yData.get("name") + "")) {
						if (StringUtils.isNotBlank("" + String.valueOf(numData.get(i)))) {
							complete.add(numData.get(i));
						} else {
							complete.add(0);
						}
					} else if (legends.get(1).equals(yData.get("name") + "")) {
						if (StringUtils.isNotBlank("" + String.valueOf(numData.get(i)))) {
							noComplete.add(numData.get(i));
						} else {
							noComplete.add(0);
						}
					}
				}
				// 记录两个系列的名字
				if (k == 0) {
					// com1 is the first series' name; can ends up as the name of the last series
					// after it, and both become the stack labels.
					com1 = yData.get("name") + "";
				} else {
					can = yData.get("name") + "";
				}
			}

			Log.v(tag, noComplete.toString() + ":no=====1=====yes:"
					+ complete.toString());
			Log.v(tag, "======yList=size:" + yList.size());
			Log.v(tag, noComplete.size() + ":size$noComplete=====2=====complete$size:"
					+ complete.size());
			float yes, no;
			// Pads missing values with 0 so each label gets one entry. Example: labels A,B,C with
			// complete [5,2] and noComplete [1,0,4] give {5,1}, {2,0}, {0,4}.
			for (int j = 0; j < xVals.size(); j++) {

				 if (complete.size() > j) {
				 yes = complete.get(j);
				 } else {
				 yes = 0f;
				 }
				 if (noComplete.size() >j ) {
				 no = noComplete.get(j);
				 } else {
				 no = 0f;
				 }
				Log.v(tag, no + ":no=====2=====yes:" + yes);
				yVals.add(new BarEntry(new float[] { yes, no }, j));
			}
			BarDataSet set = new BarDataSet(yVals, "");
			// Colors map to stack positions, so the completed value is green and the uncompleted
			// value is gray.
			set.setColors(new int[] { 0xFF00ff00, Color.parseColor("#ffd7d7d7") });// 0xFF00ff00绿色0xFFd7d7d7灰色
			set.setValueTextColor(Color.BLACK);
			set.setValueTextSize(10f);
			set.setStackLabels(new String[] { com1, can });
			// CustomFormatter turns each stacked pair into a completed percentage instead of
			// printing raw numbers.
			set.setValueFormatter(new CustomFormatter());
			// With 12 or fewer bars, one unit is (screenHeigth-300)/12, rounded down. Example:
			// screenHeigth 1500 gives unit 100, so 5 bars get 500px. With more than 12 bars the
			// layout params are left unchanged.
			if (xVals.size() <= 12){// 条目较少时按(屏幕高度-300)/12计算每条的高度
				Log.v(tag, MyTabHostActivity.screenHeigth + ":screenHeigth======"
						+ xVals.size() + yList.size() + "===22======heigth:"
						+ (MyTabHostActivity.screenHeigth - 300) / 12 * xVals.size());
				// The chart fills its parent once n units reach the whole space. Example: with
				// 1200px available and 12 bars, 1200 <= 1200 gives MATCH_PARENT.
				if (MyTabHostActivity.screenHeigth - 300 <= (MyTabHostActivity.screenHeigth - 300) / 12 * xVals.size()) {
					mChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				} else {
					if(xVals.size()==1){
						// A single bar gets two units of height, e.g. 200px when the unit is 100.
						mChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(MyTabHostActivity.screenHeigth - 300) / 12 * xVals.size()*2));
					}else{
						mChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(MyTabHostActivity.screenHeigth - 300) / 12 * xVals.size()));
					}
				}
			}
			dataSets.add(set);
			Log.v(tag, "==============xVals:" + xVals.toString());
			BarData data = new BarData(xVals, dataSets);
			data.setValueTextSize(13f);
			// Dismissed again here because setData can be reached without passing through
			// getDatas.
			DismissDialog();
			mChart.setData(data);
			mChart.invalidate();
		} else {
			noData();
		}
	}
	
	/**
	 * Formats value labels from state kept across calls, so each pair of calls must belong to the
	 * same stacked entry, in order.
	 */
	private class CustomFormatter implements ValueFormatter,YAxisValueFormatter {
		
		private DecimalFormat mFormat;
		/**
		 * index alternates 0,1 between calls, and y carries the first (completed) value from the
		 * first call into the second.
		 */
		private int index = 0;
		private float y = 0.0f;
		float values;
		
		public CustomFormatter() {
			mFormat = new DecimalFormat("###");
		}
		@Override
		public String getFormattedValue(float value, Entry entry, int dataSetIndex,
				ViewPortHandler viewPortHandler) {
			Log.v(tag, index + ":index====" + value + ":value==========Entry:"
					+ entry.toString() + "=========Val:" + entry.getVal());
			// On the second call, entry.getVal() is the stacked entry's sum. Example: yes 3 and no
			// 1 give y=3 and sum 4, so (3/4)*100 formats as "75%".
			if (index == 1) {
				index = 0;
				String val;
				Log.v(tag, y + ":y======");
				// A zero completed value gives "0%", and this also avoids dividing by a zero sum.
				if (y > 0f) {
					 values = (y / entry.getVal()) * 100f;
				} else {
					values = 0f;
				}
				val = mFormat.format(Math.abs(values)) + "%";
				return val;
			} else {
				// The first call keeps its value and returns a blank, so only one label appears
				// per bar.
				y = value;
				index++;
				Log.v(tag, index + ":index======");
				return " ";
			}
		}
		@Override
		public String getFormattedValue(float value, YAxis yAxis) {
			Log.v(tag, value + ":value=====11=====Entry:" + yAxis.getLabelCount());
			// Axis labels show whole absolute values, and zero is shown as a blank.
			return value == 0 ? " " : mFormat.format(Math.abs(value));
		}
	}
	

	/**
	 * Selection only logs the entry and data set index; it does not change the chart.
	 */
	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

		Log.i("Activity", "Selected: " + e.toString() + ", dataSet: "
				+ dataSetIndex);
	}

	@Override
	public void onNothingSelected() {
		Log.i("Activity", "Nothing selected.");
	}
}
