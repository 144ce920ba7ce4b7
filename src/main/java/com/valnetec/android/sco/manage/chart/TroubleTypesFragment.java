/*
 * Fetches a JSONP chart payload from the server on a background thread, reshapes it into JSON
 * strings held in fields, and draws it as a horizontal bar chart. onCreateView shows a loading
 * dialog, configures the chart and starts the fetch. The worker thread parses the reply and posts
 * message 2 to myHandler on success, or message 1 on a null or unparsable reply. The handler
 * either fills the title and calls setData or shows the no-data text, then dismisses the dialog.
 * The string fields are written by the worker and read by setData only after that message is
 * delivered.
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

public class TroubleTypesFragment extends Fragment implements
		OnChartValueSelectedListener {
	TextView barTitle;
	TextView total;
	/**
	 * Written by the worker thread: the raw reply, the legend data array as JSON text (held in
	 * both legends and xDataStr), and a one-element series array as JSON text.
	 */
	String data;
	String legends;
	String xDataStr;
	String yDataStr;
	/**
	 * Parsed from the reply's title object; its "text" value becomes the header shown above the
	 * chart.
	 */
	JSONObject title;
	Dialog progressDialog;
	private HorizontalBarChart mChart;

	private String tag = "TroubleTypes";
	OKHttpCookieClientProxy proxy = new OKHttpCookieClientProxy();

	float Xcount = 0;
	float Ycount = 0;

	/**
	 * Created without a Looper argument, so messages run on the thread that constructed the
	 * fragment, and the worker reaches the views only through it; 1 means no data or failure, 2
	 * means parsed data is ready.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Paint p = mChart.getPaint(Chart.PAINT_INFO);
				p.setTextSize(Utils.convertDpToPixel(18f));
				p.setColor(Color.BLACK);
				mChart.setNoDataText("没有相关数据");
				mChart.invalidate();
			} else if (msg.what == 2) {
				Log.d(tag, xDataStr + "：xDataStr==22222=======yDataStr:"
						+ yDataStr);
				// Stripping the brackets turns an empty legend array "[]" into an empty string, so
				// an empty category list shows the no-data text instead of an empty chart.
				String xd = xDataStr.replace("[", "").replace("]", "");

				if (StringUtils.isNotBlank(xd)) {
					try {
						barTitle.setText("" + title.getString("text"));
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

			// Runs for every message, so the loading dialog closes whether the load succeeded or
			// not.
			DismissDialog();
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_barchart, container,
				false);

		barTitle = (TextView) view.findViewById(R.id.bar_title_text);
		total = (TextView) view.findViewById(R.id.bar_title_personAll);
		mChart = (HorizontalBarChart) view.findViewById(R.id.chart1);
		mChart.setOnChartValueSelectedListener(this);
		mChart.setDescription("");

		Xcount = 0;
		Ycount = 0;

		// Closes a dialog left from an earlier view creation before the reference is replaced.
		DismissDialog();

		progressDialog = Loading.CreateLoadingDialog(getActivity(),
				getString(R.string.search_dialog));
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String base = ApiService.base;
				// Every "comm" in the base URL is replaced; the callback parameter makes the
				// server wrap its JSON in a function call, which is stripped below.
				String url = base.replace("comm", "hidden/charts/hidden_pie_by_type?callback=showTodayHiddenPie&_=1453715530942");

				data = proxy.executeGet(url);

				Log.d(tag, "=========data:" + data);
				// A null response sends message 1, and so does a reply that cannot be parsed,
				// after its stack trace is printed.
				if (data != null) {
					try {

						// strip the JSONP callback wrapper
						String str = data.substring(data.indexOf("(") + 1,
								data.lastIndexOf(")"));
						Log.d(tag, "=========str:" + str);
						JSONObject datas = new JSONObject(str);

						// Title, legend and series are nested JSON values read back through
						// getString; a missing key throws JSONException, which also ends in
						// message 1.
						title = new JSONObject(datas.getString("title"));
						Log.d(tag, "=========title:" + title.getString("text"));
						JSONObject lend = new JSONObject(datas
								.getString("legend"));
						legends = lend.getString("data");

						// The legend data is read a second time, so the category labels and the
						// legend names hold the same list.
						JSONObject jsonX = new JSONObject(datas
								.getString("legend"));
						xDataStr = jsonX.getString("data");
						String series = datas.getString("series");

						JSONArray jsonArrayY = new JSONArray(series);
						JSONObject temp = null;
						for (int i = 0; i < jsonArrayY.length(); i++) {
							temp = (JSONObject) jsonArrayY.get(i);
							String yData = temp.getString("data");
							Log.d(tag, "=========yData:" + yData);
							JSONArray dataY = new JSONArray(yData);
							List<String> list = new ArrayList<String>();
							// Keeps only each point's value, e.g. [{"value":"12"},{"value":"3"}]
							// becomes the string "[12, 3]", written back as the series' data.
							for (int j = 0; j < dataY.length(); j++) {
								JSONObject temps = (JSONObject) dataY.get(j);
								String value = temps.getString("value");
								list.add(value);

							}

							if (list != null) {
								Log.d(tag, "=========list:" + list.toString());
								temp.put("data", list.toString());
							}
							// getString throws when name, type, radius or center is absent, so all
							// four keys must be present in every series.
							temp.put("name", temp.getString("name"));
							temp.put("type", temp.getString("type"));
							temp.put("radius", temp.getString("radius"));
							temp.put("center", temp.getString("center"));

						}
						// temp holds the series from the final loop pass, so yDataStr is a
						// one-element array with that series.
						JSONArray jsonArrayYs = new JSONArray();
						jsonArrayYs.put(temp);

						yDataStr = jsonArrayYs.toString();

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

		// Chart setup runs on this thread while the fetch is in flight; the empty no-data text
		// keeps the chart blank until the handler sets a message.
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

		mChart.getAxisRight().setEnabled(false);
		mChart.getAxisLeft().setEnabled(false);
		mChart.setDoubleTapToZoomEnabled(false);

		mChart.getAxisRight().setEnabled(false);
		mChart.zoom(1.0f, 0f, 0f, 0f);
		mChart.animateY(2500);
		return view;

	}

	/**
	 * Does nothing when no dialog exists or it is already closed, so the handler, onCreateView and
	 * setData can all call it.
	 */
	public void DismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			Log.v(tag, "===Dialog====dismiss==");
			progressDialog.dismiss();
		}
	}

	/**
	 * Must run on the handler's thread after message 2, since it reads the fields the worker
	 * filled and touches the chart's views.
	 */
	public void setData() {

		ArrayList<String> xList = GsonUtil.fromJson(xDataStr,
				new TypeToken<ArrayList<String>>() {
				}.getType());
		ArrayList<String> list1 = GsonUtil.fromJson(legends,
				new TypeToken<ArrayList<String>>() {
				}.getType());
		List<Map<String, Object>> yList = GsonUtil.fromJson(yDataStr,
				new TypeToken<List<Map<String, Object>>>() {
				}.getType());

		// Palettes are concatenated in a fixed order; data set k takes colors.get(k), so series
		// colors follow their order in yList.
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
		// An empty series array posts message 1, which the handler later turns into the no-data
		// text.
		if (yList.size() > 0) {

			ArrayList<String> xVals = new ArrayList<String>();
			Log.v(tag, "==============ySize:" + yList.size());

			ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();

			float Total = 0;
			int i;
			for (i = 0; i < xList.size(); i++) {
				xVals.add(xList.get(i));
			}

			for (int k = 0; k < yList.size(); k++) {
				Map<String, Object> yData = yList.get(k);

				Log.v(tag, "=====1=====yVals:" + yData.get("data"));
				// data was stored as text such as "[12, 3]", which Gson parses into the floats
				// 12.0 and 3.0.
				List<Float> numData = GsonUtil.fromJson(yData.get("data") + "",
						new TypeToken<List<Float>>() {
						}.getType());

				ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

				for (i = 0; i < numData.size(); i++) {
					Log.v(tag,
							"==============numData:"
									+ String.valueOf(numData.get(i)));
					Total += numData.get(i);
					// The entry's x index is its position, so value i lines up with category label
					// i.
					yVals.add(new BarEntry(numData.get(i), i));

				}

				Log.v(tag, "==========yVals:" + yVals);
 // size the chart to the number of rows when there are few of them
 if(xVals.size()+yList.size()<=12){
	 Log.v(tag, MyTabHostActivity.screenHeigth
								+ ":screenHeigth======" + xVals.size()
								+ yList.size() + "===22======heigth:"
								+ (MyTabHostActivity.screenHeigth-300)/12*(xVals.size()+yList.size()));
	 // Each row gets (screenHeigth-300)/12 pixels, divided before multiplying: with screenHeigth
	 // 1920 and 5 labels plus 1 series, 1620/12 = 135 and 135*6 = 810. When the product is not
	 // below the available height, as with twelve rows and an evenly divisible height, the chart
	 // matches its parent instead.
	 if(MyTabHostActivity.screenHeigth-300>(MyTabHostActivity.screenHeigth-300)/12*(xVals.size()+yList.size())){
		 mChart.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(MyTabHostActivity.screenHeigth-300)/12*(xVals.size()+yList.size())));
	 }else{
		 mChart.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
	 }
 }

				// The set's legend entry is the series name.
				BarDataSet set = new BarDataSet(yVals, "" + yData.get("name"));
				set.setColor(colors.get(k));
				set.setValueTextColor(Color.BLACK);

				dataSets.add(set);

			}
			BarData data = new BarData(xVals, dataSets);
			data.setGroupSpace(80f);
			// Shows large values with unit suffixes, e.g. 1500 as 1.5k.
			data.setValueFormatter(new LargeValueFormatter());
			data.setValueTextSize(13f);
			// The handler dismisses again after setData returns; that second call finds the dialog
			// closed and does nothing.
			DismissDialog();
			mChart.setData(data);
			mChart.invalidate();
		} else {
			myHandler.sendEmptyMessage(1);
		}

	}

	/**
	 * Pairs a name with a count; MyComparator orders these.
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
	 * Orders OldTree objects by ascending count after truncating each to int, so 3.9 and 3.2
	 * compare equal; any other argument type throws ClassCastException.
	 */
	public class MyComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			OldTree a = (OldTree) lhs;
			OldTree b = (OldTree) rhs;
			Log.v(tag, "==MyComparator========count:" + (b.getCount() - a.getCount()));
			return (int) a.getCount() - (int) b.getCount();
		}

	}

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
